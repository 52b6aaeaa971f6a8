/*
 * Reads int values from the private preferences file "BaseSdkManager" through one shared instance,
 * which is made on first use.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values an older SDK version stored, read for users who upgraded from it.
 */
public class BaseSdkManager {
    private static BaseSdkManager instance;
    private final SharedPreferences prefs;

    private BaseSdkManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("BaseSdkManager", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized BaseSdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new BaseSdkManager(context);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
