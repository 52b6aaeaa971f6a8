package com.common.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Facts about the device: ids, model, network and country.
 */
public class DevicesUtils {

    public static String getAndroidId(Context context) {
        return DeviceIdProvider.getInstance().getSettingsId();
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getChannel() {
        return ChannelUtil.getInstance().getChannel();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /** The network type: "wifi", "mobile", another type name, or "none". */
    public static String getDeviceNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase(Locale.ENGLISH);
    }

    public static String getDeviceInfoString(boolean withIds) {
        String info = "brand=" + getDeviceBrand() + ",model=" + getDeviceModel() + ",os=" + Build.VERSION.RELEASE;
        return withIds ? info + ",id=" + getAndroidId(null) : info;
    }

    /** The first non-loopback IPv4 address, or "". */
    public static String getDeviceIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d("COM-DevicesUtils", "getDeviceIp: " + e.getMessage());
        }
        return "";
    }

    /** The country of the network the device is on (upper case), or "". */
    public static String getGpsCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getNetworkCountryIso();
        return code == null ? "" : code.toUpperCase(Locale.ENGLISH);
    }

    /** The device's region: the SIM's country, else the network's, else the locale's (upper case). */
    public static String getDeviceRegion(Context context) {
        String region = getSimLocal(context);
        if (region.isEmpty()) {
            region = getGpsCountryCode(context);
        }
        return region.isEmpty() ? Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH) : region;
    }

    /** The SIM's country (upper case), or "". */
    public static String getSimLocal(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimCountryIso();
        return code == null ? "" : code.toUpperCase(Locale.ENGLISH);
    }
    public static String getDeviceId() {
        return getAndroidId(null);
    }

    /** The device's id; withPrefix marks it as such ("d_..."). */
    public static String getUniqueId(boolean withPrefix) {
        return (withPrefix ? "d_" : "") + getDeviceId();
    }

    /** The IMEI is not readable by apps since Android 10: always "". */
    public static String getImei() {
        return "";
    }

    /** The SIM's subscriber id, the serial and the MAC are not readable by apps: "". */
    public static String getImsi() {
        return "";
    }

    public static String getSerial() {
        return "";
    }

    public static String getMac(Context context) {
        return "";
    }

    public static String getAndroidId() {
        return getAndroidId(null);
    }

    /** The system's language, e.g. "en". */
    public static String getSystemLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /** The device's country (upper case), as {@link #getDeviceRegion}. */
    public static String getCountry(Context context) {
        return getDeviceRegion(context);
    }

    /** The device's total memory in bytes. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    /** The memory available now in bytes. */
    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    static android.app.ActivityManager.MemoryInfo memoryInfo(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }
}
