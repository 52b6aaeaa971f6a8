package com.safedk.android.analytics.brandsafety.creatives.infos;

/**
 * Stand-in for SafeDK's record of one creative, with the field names the instrumented build gives
 * them: ad id (Y), network package (aa), MAX ad unit (aU, AppLovin's own only), the network's
 * placement (K), creative id (ac), format (aE), prefetch time (ab), buyer (ar), structure (F),
 * video URL (J), click URL (ad) and advertised package (M).
 */
public class CreativeInfo {
    String Y;
    String aa;
    String aU;
    String K;
    String ac;
    String aE;
    long ab;
    String ar;
    String F;
    String J;
    String ad;
    String M;

    public CreativeInfo(String adId, String networkPackage, String placement, String creativeId, String format,
                        long prefetchTimestamp) {
        Y = adId;
        aa = networkPackage;
        K = placement;
        ac = creativeId;
        aE = format;
        ab = prefetchTimestamp;
    }

    public String getAdId() {
        return Y;
    }

    public CreativeInfo setAdUnitId(String adUnitId) {
        aU = adUnitId;
        return this;
    }

    public CreativeInfo setContent(String buyerId, String structure, String videoUrl, String clickUrl, String appPackage) {
        ar = buyerId;
        F = structure;
        J = videoUrl;
        ad = clickUrl;
        M = appPackage;
        return this;
    }
}
