/*
 * Thin wrappers over android.util.Log. printLog logs at error level under DEFAULT_TAG.
 */
package com.telbelio.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "telbelio";

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into "null", because Log rejects null messages.
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void printLog(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }
}
