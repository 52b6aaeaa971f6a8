package com.jh.utils;

/**
 * The ad modules' log: debug lines go to the framework's log (written in debug builds only).
 */
public class LogUtil {
    private static final String TAG = "DBT-AD";

    public static void LogDByDebug(String msg) {
        com.common.common.utils.LogUtil.log(TAG, msg);
    }

    public static void LogDByAdMobDebug(String msg) {
        com.common.common.utils.LogUtil.log(TAG, msg);
    }

    public static void LogE(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
