/*
 * Routes typed get and set calls to preferences through one shared instance. Untagged calls, with
 * or without a context, use the default shared preferences; the WithTag methods open a private
 * file named by the tag. Untagged reads go through typed(), which checks the stored value's class,
 * and untagged writes skip blank keys. All writes use apply(), so a value is visible to reads at
 * once while the disk write happens later.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The app's preferences: values without a tag go to the default preferences (the ones
 * UserApp.getSharePrefParamValue reads), values with a tag to a preferences file of that name.
 */
public class SharedPreferencesUtil {
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Every context-free overload passes null here, which is replaced by the app main context.
        if (context == null) {
            context = com.common.UserAppEnv.getAppMain();
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private SharedPreferences prefs(String tag) {
        // Tagged access always uses the app main context, and each tag is its own file. Unlike the
        // untagged path, these methods neither skip blank keys nor check the stored type
        // themselves; they rely on SharedPreferences' own typed getters.
        return com.common.UserAppEnv.getAppMain().getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    /**
     * The value under the key when it is of the asked type, else the default. A blank key (the
     * hidden keys are blank) names no value: nothing is kept under it and a read gives the default.
     */
    private static <T> T typed(SharedPreferences prefs, String key, Class<T> type, T defValue) {
        // Reads the whole map on each call and looks the key up in it. A value stored with another
        // type falls back to the default: an int saved under "a" and read with getLong("a", 5)
        // gives 5, since an Integer is not a Long.
        Object value = TextUtils.isEmpty(key) ? null : prefs.getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : defValue;
    }

    public int getInt(Context context, String key, int defValue) {
        return typed(prefs(context), key, Integer.class, defValue);
    }

    public int getInt(String key, int defValue) {
        return getInt(null, key, defValue);
    }

    public void setInt(Context context, String key, int value) {
        // Skipping a blank key keeps typed() from ever finding a value under one.
        if (!TextUtils.isEmpty(key)) prefs(context).edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        setInt(null, key, value);
    }

    public long getLong(Context context, String key, long defValue) {
        return typed(prefs(context), key, Long.class, defValue);
    }

    public long getLong(String key, long defValue) {
        return getLong(null, key, defValue);
    }

    public void setLong(Context context, String key, long value) {
        if (!TextUtils.isEmpty(key)) prefs(context).edit().putLong(key, value).apply();
    }

    public void setLong(String key, long value) {
        setLong(null, key, value);
    }

    public String getString(Context context, String key, String defValue) {
        return typed(prefs(context), key, String.class, defValue);
    }

    public String getString(String key, String defValue) {
        return getString(null, key, defValue);
    }

    public void setString(Context context, String key, String value) {
        if (!TextUtils.isEmpty(key)) prefs(context).edit().putString(key, value).apply();
    }

    public void setString(String key, String value) {
        setString(null, key, value);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return typed(prefs(context), key, Boolean.class, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getBoolean(null, key, defValue);
    }

    public void setBoolean(Context context, String key, boolean value) {
        if (!TextUtils.isEmpty(key)) prefs(context).edit().putBoolean(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        setBoolean(null, key, value);
    }

    public void removeSharePrefParam(String key) {
        // Removal always targets the default preferences and, unlike the setters, does not skip a
        // blank key.
        prefs((Context) null).edit().remove(key).apply();
    }

    public String getStringWithTag(String tag, String key, String defValue) {
        return prefs(tag).getString(key, defValue);
    }

    public void setStringWithTag(String tag, String key, String value) {
        prefs(tag).edit().putString(key, value).apply();
    }

    public int getIntWithTag(String tag, String key, int defValue) {
        return prefs(tag).getInt(key, defValue);
    }

    public void setIntWithTag(String tag, String key, int value) {
        prefs(tag).edit().putInt(key, value).apply();
    }

    public boolean getBooleanWithTag(String tag, String key, boolean defValue) {
        return prefs(tag).getBoolean(key, defValue);
    }

    public void setBooleanWithTag(String tag, String key, boolean value) {
        prefs(tag).edit().putBoolean(key, value).apply();
    }
}
