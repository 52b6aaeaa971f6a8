package com.common.common;

/**
 * App-wide state set at start: the kind of app the SDK runs in and the debug flag.
 */
public class AppState {
    public static AppType appType = AppType.APP;
    public static boolean debug;
}
