/*
 * Reads values from the application's manifest meta-data. The bundle is fetched again on every
 * call, and each value is converted to the requested type, with the caller's default used as the
 * fallback.
 */
package com.common.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Build-time settings of the app, read from the application's manifest meta-data.
 */
public class AppConfig {

    /**
     * If the lookup fails or the manifest has no meta-data block, this returns an empty bundle, so
     * every getter falls back to its default.
     */
    private static Bundle metaData() {
        Context context = com.common.UserAppEnv.getAppMain();
        try {
            Bundle bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return bundle != null ? bundle : new Bundle();
        } catch (Exception e) {
            return new Bundle();
        }
    }

    public static String getValue(String key, String defValue) {
        Object value = metaData().get(key);
        return value == null ? defValue : value.toString();
    }

    public static String getString(String key, String defValue) {
        return getValue(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        Object value = metaData().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Non-boolean values go through Boolean.parseBoolean, so only text equal to true, in any
        // case, gives true; for example, "1" gives false.
        return value == null ? defValue : Boolean.parseBoolean(value.toString());
    }

    public static int getInt(String key, int defValue) {
        Object value = metaData().get(key);
        // Numeric values are truncated by intValue, so 2.9 gives 2. Text is parsed as an integer,
        // and unparsable text gives the default.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defValue : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
