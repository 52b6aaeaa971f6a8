package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

/** Stand-in for Google Mobile Ads: what a custom interstitial tells the mediation. */
public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdError error);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();
}
