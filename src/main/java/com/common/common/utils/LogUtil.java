/*
 * Writes end in one of five calls to android.util.Log (i, w, d, v, e), each made only while the
 * static loggingEnabled flag is true. Every other write method delegates to one of those five, and
 * all the is* queries return that same flag. Messages without a tag use "COM-LOG".
 */
package com.common.common.utils;

import android.util.Log;

/**
 * The framework's log: lines are written only while logging is on (debug builds).
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "COM-LOG";
    /**
     * Public and mutable, and false by default, so nothing is logged until something sets it. It
     * is read on every call, so switching it takes effect at once.
     */
    public static boolean loggingEnabled;
    public static boolean DEBUG;
    /** Where test-model marker files are looked for; blank means the default folder. */
    public static String testModelPath;

    public static boolean isDebug() {
        return loggingEnabled;
    }

    public static boolean isDebugEnabled() {
        return loggingEnabled;
    }

    public static boolean isDebugMode() {
        return loggingEnabled;
    }

    public static boolean isLogEnabled() {
        return loggingEnabled;
    }

    public static boolean isLoggable() {
        return loggingEnabled;
    }

    public static void log(String tag, String msg) {
        if (loggingEnabled) Log.i(tag, msg);
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void i(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (loggingEnabled) Log.w(tag, msg);
    }

    /**
     * Delegates to the two-argument e, so untagged errors go out at error level under the default
     * tag.
     */
    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void logDefault(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }

    public static void and(String tag, String msg) {
        log(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (loggingEnabled) Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (loggingEnabled) Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (loggingEnabled) Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
