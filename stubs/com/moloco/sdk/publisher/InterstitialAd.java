package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's interstitial: loads a bid payload, shows full screen. */
public class InterstitialAd extends Moloco.FullscreenAd implements AdLoad {
    InterstitialAd(String unitId) {
        super(unitId);
    }

    public void show(InterstitialAdShowListener listener) {
        startShow(listener);
    }
}
