package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads: a mediated network's adapter, asked for a banner or an interstitial. */
public abstract class Adapter {
    public abstract void loadBannerAd(MediationBannerAdConfiguration configuration,
                                      MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback);

    public abstract void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback);
}
