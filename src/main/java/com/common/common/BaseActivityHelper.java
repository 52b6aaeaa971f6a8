package com.common.common;

import java.util.HashMap;

import app.statistics.StatisticHelper;

/**
 * Helpers the SDK's pages share: event reporting.
 */
public class BaseActivityHelper {

    public static void onNewEvent(String eventName, HashMap<String, Object> params) {
        StatisticHelper.trackEventSync(eventName, params);
    }
}
