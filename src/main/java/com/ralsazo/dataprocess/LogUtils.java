package com.ralsazo.dataprocess;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log used across the app. A null tag or message is logged as
 * "null" instead of making Log throw.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        // String.valueOf turns null into "null", because Log rejects a null message.
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        // There is no level check here, so every call reaches Log.
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }
}
