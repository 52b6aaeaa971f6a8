/*
 * Gives the default locale's language code and the Wi-Fi regulatory country through one shared
 * instance. The context overload of getLanguage ignores its argument.
 */
package com.common.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * Language and country of the device.
 */
public class LocaleUtils {
    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getLanguage(Context context) {
        return getLanguage();
    }

    /** The country the Wi-Fi regulatory domain names (upper case), or "". */
    public String getWifiCountryCode(Context context) {
        // Any exception thrown while reaching the Wi-Fi service or reading its code gives ""
        // instead of propagating to the caller.
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String code = wm == null ? null : wm.getCountryCode();
            return code == null ? "" : code.toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            return "";
        }
    }
}
