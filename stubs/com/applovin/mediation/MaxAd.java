package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/**
 * Stand-in for AppLovin MAX's loaded ad (no ad service is reached): what the MAX stand-in's ad
 * objects hand their listeners, built from the answer the test set for the ad unit.
 */
public interface MaxAd {
    String getAdUnitId();

    String getCreativeId();

    String getNetworkName();

    String getNetworkPlacement();

    MaxAdFormat getFormat();

    String getDspName();

    double getRevenue();

    String getRevenuePrecision();

    MaxNativeAd getNativeAd();
}
