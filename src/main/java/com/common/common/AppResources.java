package com.common.common;

/**
 * Names of the app's resources that the framework looks up.
 */
public class AppResources {
    public static class StringIds {
        public static final String name = "app_name";
    }
}
