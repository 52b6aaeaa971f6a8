package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads: a mediated network's adapter, asked for an interstitial. */
public abstract class Adapter {
    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);
}
