package com.google.android.gms.ads.mediation;

import android.content.Context;

/** Stand-in for Google Mobile Ads: a mediated network's loaded interstitial. */
public interface MediationInterstitialAd {
    void showAd(Context context);
}
