/*
 * Wraps android.util.Base64.decode with the DEFAULT flag and returns the raw bytes.
 */
package com.dalsanex.boxtop.utils;

import android.util.Base64;

/**
 * Decodes the Base64 values of res/raw/sites.xml.
 */
public class Base64Coder {

    public static byte[] decode(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }
}
