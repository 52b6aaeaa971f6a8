package com.common.common.utils;

/**
 * Debug log lines of the config strings, through {@link LogUtil}.
 */
public class DebugLogger {
    private static final String TAG = "COM-DebugLogger";
    private static final DebugLogger instance = new DebugLogger();

    public static DebugLogger getInstance() {
        return instance;
    }

    public void info(String message) {
        LogUtil.info(TAG, message);
    }

    public void warn(String message) {
        LogUtil.w(TAG, message);
    }
}
