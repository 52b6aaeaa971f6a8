package com.common.common.utils;

import android.provider.Settings;

/**
 * The device id the framework uses: the Android settings id.
 */
public class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    public String getSettingsId() {
        String id = Settings.Secure.getString(com.common.UserAppEnv.getAppMain().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
