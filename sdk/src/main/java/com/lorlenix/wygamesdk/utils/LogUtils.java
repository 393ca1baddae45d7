/*
 * Thin wrappers over android.util.Log at debug, info, warn and error level, all sharing one tag.
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Log;

/**
 * 日志工具类，统一使用 tag "WySdk"
 */
public class LogUtils {
    private static final String TAG = "WySdk";

    public static void log(String msg) {
        // String.valueOf turns a null message into "null", so the Log call always receives text.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWarn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
