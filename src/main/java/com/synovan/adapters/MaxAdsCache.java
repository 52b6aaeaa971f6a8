/*
 * A static, process-wide map of parked MAX interstitials. MaxAdsHolder removes its own entry when
 * its load fails, and putting an existing key replaces the earlier holder.
 */
package com.synovan.adapters;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The parked MAX interstitials, by "adUnitId_platId_adzCode_adzType". */
public final class MaxAdsCache {
    private static final Map<String, MaxAdsHolder> holders = new ConcurrentHashMap<>();

    private MaxAdsCache() {
    }

    public static MaxAdsHolder getMaxAds(String key) {
        return holders.get(key);
    }

    public static void putMaxAds(String key, MaxAdsHolder holder) {
        holders.put(key, holder);
    }

    public static void removeMaxAds(String key) {
        holders.remove(key);
    }
}
