package com.applovin.mediation.ads;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAdFormat;

/** Stand-in for AppLovin MAX's app open ad (see com.applovin.sdk.AppLovinSdk). */
public class MaxAppOpenAd extends FullscreenAd {

    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void showAd() {
        show();
    }
}
