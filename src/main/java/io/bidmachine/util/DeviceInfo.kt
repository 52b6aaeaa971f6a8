/*
 * Static facade for device and OS details. Context-based queries delegate to DeviceUtils, and
 * their nullable results are passed on unchanged. OS version, model, build id and manufacturer
 * come directly from android.os.Build.
 */
package io.bidmachine.util

import android.content.Context
import android.os.Build

public object DeviceInfo {

    @JvmStatic
    public fun getScreenDensity(context: Context): Float {
        return DeviceUtils.screenDensity(context)
    }

    @JvmStatic
    public fun getCarrierName(context: Context): String? {
        return DeviceUtils.carrierName(context)
    }

    @JvmStatic
    public fun getAdvertisingId(context: Context): String? {
        return DeviceUtils.advertisingId(context)
    }

    @JvmStatic
    public fun isTablet(context: Context): Boolean {
        val configuration = DeviceUtils.configuration(context)
        // smallestScreenWidthDp does not change with orientation, so a device counts as a tablet
        // only if its shorter side is at least 600dp. For example, 600 qualifies and 599 does not.
        return configuration.smallestScreenWidthDp >= 600
    }

    @JvmStatic
    public fun getUserAgent(context: Context): String? {
        return DeviceUtils.userAgent(context)
    }

    @JvmStatic
    public fun getOsVersion(): String {
        // This is the user-visible release string, not the numeric API level.
        return Build.VERSION.RELEASE
    }

    @JvmStatic
    public fun getModel(): String {
        return Build.MODEL
    }

    @JvmStatic
    public fun getLimitAdTracking(context: Context): Boolean? {
        return DeviceUtils.limitAdTracking(context)
    }

    @JvmStatic
    public fun getConnectionType(context: Context): String? {
        return DeviceUtils.connectionType(context)
    }

    @JvmStatic
    public fun getDeviceType(context: Context): DeviceType {
        return DeviceUtils.deviceType(context)
    }

    @JvmStatic
    public fun getBuildId(): String {
        return Build.ID
    }

    @JvmStatic
    public fun getManufacturer(): String {
        return Build.MANUFACTURER
    }
}
