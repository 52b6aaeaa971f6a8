/*
 * Declares creative-info hooks: filling an extra-info map by type and platform id, registering an
 * ad object, and delayed task runs.
 */
package com.common.route.ads.maxfetcherutil;

import java.util.HashMap;

public interface MaxFetcherUtilProvider {
    void putExtraCreativeInfo(HashMap<String, Object> extraInfo, String type, int platId);
    void registerMaxAd(Object maxAd);
    void runOnCreativeReportThread(Runnable runnable, long delayTimeInMS, int platId);
}
