package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's interstitial show listener. */
public interface InterstitialAdShowListener extends AdShowListener {
}
