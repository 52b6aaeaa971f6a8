package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAdFormat;

/** Stand-in for AppLovin MAX's interstitial (see com.applovin.sdk.AppLovinSdk). */
public class MaxInterstitialAd extends FullscreenAd {

    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    /**
     * Ignores the activity the real ad displays in.
     */
    public void showAd(Activity activity) {
        show();
    }
}
