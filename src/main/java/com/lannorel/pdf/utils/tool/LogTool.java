/*
 * Debug logging through android.util.Log, either with the fixed "pdf" tag or with a tag the caller
 * supplies.
 */
package com.lannorel.pdf.utils.tool;

import android.util.Log;

/**
 * 引擎日志
 */
public class LogTool {
    private static final String TAG = "pdf";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null", so Log never receives null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, CharSequence msg) {
        d(tag, String.valueOf(msg));
    }

    public static void d(String tag, int msg) {
        d(tag, String.valueOf(msg));
    }

    public static void d(String tag, float msg) {
        d(tag, String.valueOf(msg));
    }

    public static void d(String tag, boolean msg) {
        d(tag, String.valueOf(msg));
    }
}
