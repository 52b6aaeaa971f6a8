package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.AdFullScreenListener;
import io.bidmachine.AdListener;
import io.bidmachine.AdRequest;
import io.bidmachine.BidMachine;
import io.bidmachine.utils.BMError;

/**
 * Stand-in for the BidMachine SDK: an interstitial that loads the ad its (full-screen) request won and shows it
 * once; the impression is recorded when it shows, the test's click and close reach its listener.
 */
public class InterstitialAd implements BidMachine.FullScreen {
    private AdListener<InterstitialAd> listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context) {
    }

    public InterstitialAd setListener(AdListener<InterstitialAd> listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAd load(AdRequest<?> request) {
        BidMachine.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            String placement = request.getPlacementConfig().getPlacementId();
            if (request.isDestroyed() || request.getAuctionResult() == null) {
                listener.onAdLoadFailed(this, new BMError(BMError.INTERNAL, "request has no won auction"));
            } else if (BidMachine.loadFails(placement)) {
                listener.onAdLoadFailed(this, new BMError(BMError.NO_FILL, "no fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
        return this;
    }

    public boolean canShow() {
        return loaded && !destroyed;
    }

    /**
     * Nothing is drawn here, unlike the SDK, which opens its full-screen ad; a successful show
     * only posts the impression, and the test's click and close arrive through BidMachine.
     */
    public void show() {
        if (!canShow() || !BidMachine.startShowing(this)) {
            BidMachine.post(() -> {
                if (listener instanceof AdFullScreenListener) {
                    fullScreen().onAdShowFailed(this, new BMError(BMError.ALREADY_SHOWN, "cannot show"));
                }
            });
            return;
        }
        loaded = false;
        BidMachine.post(() -> {
            if (listener != null) {
                listener.onAdImpression(this);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private AdFullScreenListener<InterstitialAd> fullScreen() {
        return (AdFullScreenListener<InterstitialAd>) listener;
    }

    @Override
    public void clicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    @Override
    public void closed(boolean finished) {
        if (listener instanceof AdFullScreenListener) {
            fullScreen().onAdClosed(this, finished);
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
