package com.amazon.device.ads;

import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Amazon Publisher Services helper an instrumented build calls from an
 * interstitial listener's onVideoCompleted: logs it.
 */
public final class cw_2 {
    private cw_2() {
    }

    public static void jggx(DTBAdInterstitialListener listener, View view) {
        Log.d("APS", "interstitial video completed");
    }
}
