/*
 * Declares the attribution analytics service: SDK setup with a pack-merge flag, named events with
 * or without values, next-day start and online-time events, a manual session start, and revenue
 * events with amount, content and currency.
 */
package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;
import java.util.Map;

public interface AppsFlyerProvider {
    void initSDK(Application application, boolean isPackMerge);
    void onEvent(Context context, String eventName);
    void onEvent(Context context, String eventName, Map<String, Object> values);
    void onEventNextDayStart(Context context);
    void manualStartLogSession();
    void onEventOnLineTimeNum(int level);
    void onEventRevenue(Context context, Float amount, String contentType, String contentId, String currency);
}
