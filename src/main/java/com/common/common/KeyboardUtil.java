package com.common.common;

import android.content.Context;

import com.common.common.utils.CacheHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.LaunchStats;
import com.common.common.utils.StringUtils;

import java.util.HashMap;

import com.common.common.statistic2.StatisticsManager2;

import app.config.OnlineConfig;
import app.statistics.StatisticHelper;

/**
 * The framework's static front for the game and the other modules: online params, launch days,
 * install version and events.
 */
public class KeyboardUtil {

    /** Hides the soft keyboard from the view's window. */
    public static void hideKeyboard(android.view.View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getOnlineConfigParams(String key) {
        return OnlineConfig.getInstance().getValue(key);
    }

    /**
     * Whether the running version is the one the user first installed (not an upgrade).
     */
    public static boolean isInstallVersion(Context context) {
        return getInstallVersion(context) == CacheHelper.getInstance().getVersionCode(context);
    }

    public static int getInstallVersion(Context context) {
        return CacheHelper.getInstance().getInstallVersion(context);
    }

    public static int getLauncherDays(Context context) {
        return LaunchStats.getInstance().getLaunchDayCount(context);
    }

    /** The app id of the ad config, when the ad config is in the build; else "". */
    public static String getAdzConfigAppId() {
        try {
            return (String) com.jh.configmanager.AdzConfigManager.class.getMethod("getAdzConfigAppId", Context.class)
                    .invoke(null, UserAppHelper.getApplication());
        } catch (Exception | NoClassDefFoundError e) {
            return "";
        }
    }

    public static boolean isAdsABTest() {
        return AppConfig.getBoolean("AdsABTest", false);
    }

    public static int getAppDebugStatic() {
        return UserAppHelper.getDebugLevel(StringUtils.parseInt(CommonUtil.getAppVerType(UserAppHelper.getApplication()), 0));
    }

    public static void onEvent(String eventId, String label) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", label);
        StatisticHelper.onEvent(UserAppHelper.getApplication(), eventId, params);
        StatisticsManager2.onEvent(eventId, label);
    }

    public static void onNewEvent(String eventName) {
        StatisticHelper.trackSimpleEvent(eventName);
    }
}
