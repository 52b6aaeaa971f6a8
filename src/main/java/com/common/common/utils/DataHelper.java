/*
 * Stores a string under a key in the default preferences through SharedPreferencesUtil, which
 * drops the write when the key is blank.
 */
package com.common.common.utils;

import android.content.Context;

/**
 * Saves a value the game hands over.
 */
public class DataHelper {
    private static final DataHelper instance = new DataHelper();

    public static DataHelper getInstance() {
        return instance;
    }

    public void saveData(Context context, String key, String value) {
        SharedPreferencesUtil.getInstance().setString(context, key, value);
    }
}
