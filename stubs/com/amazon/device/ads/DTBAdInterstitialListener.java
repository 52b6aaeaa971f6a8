package com.amazon.device.ads;

import android.view.View;

/** Stand-in for Amazon Publisher Services' interstitial listener. */
public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdError(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onImpressionFired(View view);

    void onVideoCompleted(View view);
}
