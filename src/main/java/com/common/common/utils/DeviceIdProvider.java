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

    /** The id an SDK-type app reports for the device. */
    public static String getDeviceIdFor(android.content.Context context) {
        return DevicesUtils.getDeviceId(context);
    }

    /** The publisher's name from the manifest meta-data "COMPANY_NAME", or "". */
    public static String getCompanyName() {
        return com.common.common.AppConfig.getString("COMPANY_NAME", "");
    }

    public String getSettingsId() {
        String id = Settings.Secure.getString(com.common.UserAppEnv.getAppMain().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
