package com.safedk.android.analytics.events;

import android.os.Bundle;

/**
 * Stand-in for SafeDK's brand-safety event of a shown ad, with the field names the instrumented
 * build gives them: the MAX ad unit (S), the network's placement (U), the time (G), the creative's
 * details (O: video_url, app_package_name, downstream_struct), the DSP (aC), the click URL (M) and
 * the impression log (bj: "ts|tag|..." segments joined by "||").
 */
public class BrandSafetyEvent {
    String S;
    String U;
    long G;
    Bundle O;
    String aC;
    String M;
    String bj;

    public BrandSafetyEvent(String adUnitId, String networkPlacement, long timestamp, Bundle creative,
                            String dspName, String clickUrl, String impressionLog) {
        S = adUnitId;
        U = networkPlacement;
        G = timestamp;
        O = creative;
        aC = dspName;
        M = clickUrl;
        bj = impressionLog;
    }
}
