/*
 * Flushes the GAID sync when the app exits. Every event method copies the caller's params into a
 * new HashMap (or passes null) and forwards them to StatisticHelper.trackEventSync, with or
 * without a platform. Because of the copy, later changes to the caller's map don't reach the
 * tracked event.
 */
package com.common.common.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.statistics.GaidSyncHelper;
import app.statistics.StatisticHelper;

/**
 * Events sent on the way out and the exit's last step: pending events are handed on.
 */
public class ExitHelper {

    public static void onAppExit(Context context) {
        GaidSyncHelper.flush();
    }

    public static void reportEvent(String eventName, Map<String, Object> params) {
        StatisticHelper.trackEventSync(eventName, params == null ? null : new HashMap<>(params));
    }

    public static void onEvent(String eventName, Map<String, Object> params) {
        reportEvent(eventName, params);
    }

    /**
     * Same copy as reportEvent, but the platform argument selects the trackEventSync overload that
     * takes it.
     */
    public static void onEvent(String eventName, Map<String, Object> params, int platform) {
        StatisticHelper.trackEventSync(eventName, params == null ? null : new HashMap<>(params), platform);
    }

    public static void logEvent(String eventName, Map<String, Object> params, int platform) {
        onEvent(eventName, params, platform);
    }

    public static void sendEvent(String eventName, Map<String, Object> params) {
        reportEvent(eventName, params);
    }
}
