/*
 * Each two-argument method passes a null Throwable to its three-argument form, which compares the
 * one shared level with its own Log constant.
 */
package com.am.amutils;

import android.util.Log;

/**
 * Logs through android.util.Log, skipping messages below the level set by setLogLevel.
 */
public class Logger {

    /**
     * Starts at VERBOSE, so everything is logged until setLogLevel raises the threshold.
     */
    private static int logLevel = Log.VERBOSE;

    /**
     * @param level - lowest level logged, in android.util.Log's numbers (2 is VERBOSE, 6 is ERROR)
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        // With the level at WARN (5), DEBUG fails 5 <= 3 and is dropped, while ERROR passes 5 <=
        // 6.
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }
}
