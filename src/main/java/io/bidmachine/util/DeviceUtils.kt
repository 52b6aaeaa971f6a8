/*
 * Reads telephony, display and form-factor facts from a Context. The telephony getters return null
 * when SystemServices gives no telephony manager. getDeviceType sorts the device by checking TV
 * first, then tablet, and otherwise falls back to phone.
 */
package io.bidmachine.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.TypedValue

fun Context.isNetworkRoaming() = SystemServices.getTelephonyManager(this)?.isNetworkRoaming

fun Context.getSimCountryIso() = SystemServices.getTelephonyManager(this)?.simCountryIso

fun Context.getSimOperatorName() = SystemServices.getTelephonyManager(this)?.simOperatorName

fun Context.getNetworkOperatorName() = SystemServices.getTelephonyManager(this)?.networkOperatorName

// Formats the network operator code as "MCC-MNC"
fun Context.getMccMnc(): String? {
    try {
        val networkOperator = SystemServices.getTelephonyManager(this)?.networkOperator
        // Example: "310260" gives "310-260", and a three-character code gives "310-" with an empty
        // MNC. Shorter or null codes, or any exception, end at return null.
        if (networkOperator != null && networkOperator.length >= 3) {
            val mcc = networkOperator.substring(0, 3)
            val mnc = networkOperator.substring(3)
            return "$mcc-$mnc"
        }
    } catch (ignored: Exception) {
    }
    return null
}

fun Context.getDisplayMetrics(): DisplayMetrics = resources.displayMetrics

/**
 * The unit is a TypedValue unit constant. With COMPLEX_UNIT_DIP, 16 at density 2.0 gives 32
 * pixels.
 */
fun DisplayMetrics.toPixels(unit: Int, value: Float): Float =
    TypedValue.applyDimension(unit, value, this)

fun Context.isTablet() = DeviceInfo.isTablet(this);

/**
 * A null UiModeManager makes the first test false, so the leanback feature alone can still mark
 * the device as TV.
 */
fun Context.isTv() = (SystemServices.getUiModeManager(this)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) ||
        packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

fun Context.getDensity() = getDisplayMetrics().density

fun Context.getConfiguration(): Configuration = resources.configuration

/**
 * A device that passes both the TV and tablet checks is reported as CTV because TV is tested
 * first.
 */
fun Context.getDeviceType() =
    if (isTv()) {
        DeviceType.CTV
    } else if (isTablet()) {
        DeviceType.TABLET
    } else {
        DeviceType.PHONE_DEVICE
    }
