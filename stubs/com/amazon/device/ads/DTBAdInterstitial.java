package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Amazon Publisher Services' interstitial: fetchAd loads the creative of a bid on
 * the main looper (fails without bid info); show opens it and fires its impression; the test
 * closes or clicks it through AdRegistration.
 */
public class DTBAdInterstitial {
    private final DTBAdInterstitialListener listener;
    private final View view;
    private boolean loaded;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
        this.view = new View(context);
    }

    public void fetchAd(String bidInfo) {
        AdRegistration.post(() -> {
            if (bidInfo == null || bidInfo.isEmpty()) {
                listener.onAdFailed(view);
                return;
            }
            loaded = true;
            listener.onAdLoaded(view);
        });
    }

    public void show() {
        AdRegistration.post(() -> {
            if (!loaded) {
                listener.onAdError(view);
                return;
            }
            loaded = false;
            AdRegistration.setShowing(this);
            listener.onAdOpen(view);
            listener.onImpressionFired(view);
        });
    }

    void leave() {
        listener.onAdClicked(view);
        listener.onAdLeftApplication(view);
    }

    void close() {
        listener.onAdClosed(view);
    }
}
