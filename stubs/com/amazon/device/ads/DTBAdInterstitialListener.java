package com.amazon.device.ads;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for Amazon Publisher Services' interstitial listener; its error and video-completed
 * calls log by default.
 */
public interface DTBAdInterstitialListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    default void onAdError(View view) {
        Log.d("APS", "interstitial error");
    }

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onAdClicked(View view);

    void onAdLeftApplication(View view);

    void onImpressionFired(View view);

    default void onVideoCompleted(View view) {
        Log.d("APS", "interstitial video completed");
    }
}
