/*
 * Gates android.util.Log. Each of d, i, e and v writes with the given tag only while the static
 * flag is true. The flag starts false and stays false until SetLogger sets it, so nothing is
 * logged before then.
 */
package com.dalsanex.boxtop.utils;

import android.util.Log;

/**
 * Writes to the Android log only after SetLogger(true); BoxTop100App sets it for debug builds.
 */
public class Logger {

    private static boolean isDebug;

    public static void SetLogger(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (isDebug) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (isDebug) {
            Log.e(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (isDebug) {
            Log.v(tag, message);
        }
    }
}
