/*
 * Builds an Intent from a parsed URL string through toIntent, and finds the Play Store activity
 * among resolved activities.
 */
package io.bidmachine.util

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.content.pm.ResolveInfo

object IntentUtils {

    @JvmStatic
    fun createUrlIntent(url: String): Intent = Uri.parse(url).toIntent()

    // Picks the Google Play Store activity among the resolved ones
    @JvmStatic
    fun findPlayStoreComponent(resolveInfoList: List<ResolveInfo>): ComponentName? {
        // Only the first entry from package com.android.vending is taken. An empty list or no
        // match returns null.
        val playStoreResolveInfo = resolveInfoList.firstOrNull { resolveInfo ->
            resolveInfo.activityInfo.packageName == "com.android.vending"
        }
        return if (playStoreResolveInfo != null) {
            // Pairs the package name with the activity's class name.
            ComponentName(
                playStoreResolveInfo.activityInfo.packageName,
                playStoreResolveInfo.activityInfo.name
            )
        } else null
    }
}
