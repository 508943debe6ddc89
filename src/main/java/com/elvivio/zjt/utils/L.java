/*
 * Writes error-level log lines under the fixed tag or the caller's; String.valueOf turns a null
 * message into the text null.
 */
package com.elvivio.zjt.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class L {
    private static final String TAG = "zjt";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
