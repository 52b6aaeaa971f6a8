package com.vungle.ads;

import android.content.Context;

/** Stand-in for the Vungle SDK's interstitial ad (see BaseAd). */
public class InterstitialAd extends BaseAd {

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }

    public void play(Context context) {
        startPlay();
    }
}
