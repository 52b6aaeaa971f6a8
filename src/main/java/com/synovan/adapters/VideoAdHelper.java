package com.synovan.adapters;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.Map;

import config.AdPlatConfig2;

/**
 * What the MAX full-screen adapters set on an ad before loading it: the floor price MAX is to
 * meet, and whether MAX retries a failed load itself (not under request rule 777, where the core
 * reloads); and the show type of a purchase report.
 */
public final class VideoAdHelper {
    /** The request rule under which the core reloads (MAX's own retries are off). */
    static final int REQ_OPZ_RULE_RELOAD = 777;
    static final String FLOOR_PRICE = "jh_floor_price";
    static final String DISABLE_AUTO_RETRIES = "disable_auto_retries";

    private VideoAdHelper() {
    }

    public static void setIntBackFloorPriceToMax(MaxInterstitialAd ad, double price) {
        ad.setExtraParameter(FLOOR_PRICE, String.valueOf(price));
    }

    public static void setHotSplashBackFloorPriceToMax(MaxAppOpenAd ad, double price) {
        ad.setExtraParameter(FLOOR_PRICE, String.valueOf(price));
    }

    public static void setVideoBackFloorPriceToMax(MaxRewardedAd ad, double price) {
        ad.setExtraParameter(FLOOR_PRICE, String.valueOf(price));
    }

    public static void setVideoAutoRetry(int reqOpzRule, Map<String, String> customParams, MaxRewardedAd ad, AdPlatConfig2 plat, String adzCode) {
        ad.setExtraParameter(DISABLE_AUTO_RETRIES, String.valueOf(reqOpzRule == REQ_OPZ_RULE_RELOAD));
    }

    /** 2: the ad loaded after its request timed out; 1: a reload under rule 777; 0: a first load. */
    public static int getShowType(int reqOpzRule, int reLoadTime, boolean timeOutSuccess) {
        if (timeOutSuccess) {
            return 2;
        }
        return reqOpzRule == REQ_OPZ_RULE_RELOAD && reLoadTime > 0 ? 1 : 0;
    }
}
