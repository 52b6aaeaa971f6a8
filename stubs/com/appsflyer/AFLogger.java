package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's logger levels (the SDK's service cannot be reached here).
 */
public final class AFLogger {
    private AFLogger() {
    }

    public enum LogLevel {
        NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE
    }
}
