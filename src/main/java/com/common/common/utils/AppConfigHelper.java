package com.common.common.utils;

import android.content.Context;

import conversion.ConversionTracker;

/**
 * The install's attribution for the legacy statistics: the AppsFlyer id and the campaign, site
 * and media source of its conversion data.
 */
public class AppConfigHelper {

    public static String getAfId(Context context) {
        return SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
    }

    public static String getCampaign(Context context) {
        return ConversionTracker.get("campaign");
    }

    public static String getSiteId(Context context) {
        return ConversionTracker.get("af_siteid");
    }

    public static String getMedia(Context context) {
        return ConversionTracker.get("media_source");
    }
}
