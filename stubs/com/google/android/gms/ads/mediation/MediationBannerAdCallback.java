package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads: what a mediated banner tells while it is shown. */
public interface MediationBannerAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
