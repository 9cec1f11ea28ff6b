/*
 * Null or zero-length check; a string of only spaces counts as not empty.
 */
package com.dalsanex.boxtop.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
