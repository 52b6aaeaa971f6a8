package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: the outcome of a full-screen ad's load. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
