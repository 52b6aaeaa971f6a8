package com.vungle.ads;

/** Stand-in for the Vungle SDK's interstitial ad listener. */
public interface InterstitialAdListener extends BaseAdListener {
}
