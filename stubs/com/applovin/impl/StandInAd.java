package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

/**
 * Part of the AppLovin MAX stand-in: one loaded ad, built from the answer the test set for its ad
 * unit; its click and hide go back to the ad object that loaded it.
 */
public class StandInAd implements MaxAd {
    private final FullscreenAd owner;
    private final String adUnitId;
    private final MaxAdFormat format;
    private final AppLovinSdk.Answer answer;
    private final MaxNativeAd nativeAd;

    public StandInAd(FullscreenAd owner, String adUnitId, MaxAdFormat format, AppLovinSdk.Answer answer, MaxNativeAd nativeAd) {
        this.owner = owner;
        this.adUnitId = adUnitId;
        this.format = format;
        this.answer = answer;
        this.nativeAd = nativeAd;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getCreativeId() {
        return answer.creativeId;
    }

    @Override
    public String getNetworkName() {
        return answer.networkName;
    }

    @Override
    public String getNetworkPlacement() {
        return answer.networkPlacement;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getDspName() {
        return "";
    }

    @Override
    public double getRevenue() {
        return answer.revenue;
    }

    @Override
    public String getRevenuePrecision() {
        return "exact";
    }

    @Override
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    /** SafeDK's name of the network that filled (the network name in upper case, words joined by '_'). */
    public String c() {
        String name = answer.networkName == null ? "" : answer.networkName.trim();
        return name.toUpperCase(java.util.Locale.ROOT).replaceAll("[^A-Z0-9]+", "_");
    }

    public void click() {
        if (owner != null) {
            owner.clicked(this);
        }
    }

    public void hide(boolean watched) {
        if (owner != null) {
            owner.hidden(this, watched);
        }
    }

    @Override
    public String toString() {
        return "MaxAd{" + adUnitId + ", " + answer.networkName + ", " + answer.revenue + "}";
    }
}
