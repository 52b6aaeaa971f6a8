/*
 * Declares the consent service: init, consent screens shown at launch or in the app with results
 * through NewGDPRDelegate, a listener for the UMP result, and queries on EEA location, engagement,
 * personal ads, data collection and a state code.
 */
package com.common.route.privacy;

import android.content.Context;

public interface GDPRProvider {
    void init(Context context);
    void showGDPRInLauncher(Context context, NewGDPRDelegate delegate);
    void showGDPRInApp(Context context, int gdprIndex, String iabVendor, NewGDPRDelegate delegate);
    boolean locationInEeaOrUnknown();
    void setUmpResultListener(UmpResultListener listener);
    boolean isUseUmp();
    boolean isSatisfiedGDPREngagement();
    boolean isAllowShowPersonalAds(Context context);
    int getGDPRStateCode(Context context);
    boolean canCollectDataInEEA(Context context);
}
