package com.common.common.utils;

/**
 * Ad mediation helpers; test mode is on in debug builds.
 */
public class MaxSdkManager {

    public static boolean isTestMode() {
        return LogUtil.isDebugMode();
    }
}
