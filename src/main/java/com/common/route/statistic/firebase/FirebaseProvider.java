/*
 * Declares analytics app setup and analytics init, DMA consent, user properties, events given as a
 * Bundle or a Map, and checking and reporting the instance id.
 */
package com.common.route.statistic.firebase;

import android.content.Context;
import android.os.Bundle;
import java.util.Map;

public interface FirebaseProvider {
    void initializeApp(Context context);
    void initAnalytics(Context context);
    void setDMAConsent();
    void setUserProperty(String key, String value);
    void onEventBundle(String event, Bundle values);
    void onEventMap(String event, Map<String, Object> values);
    void checkAndReportInstanceId();
}
