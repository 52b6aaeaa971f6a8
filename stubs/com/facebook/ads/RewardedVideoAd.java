package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Meta Audience Network's rewarded video: loads the bid payload it is given (a
 * placement fills unless a test set no fill), shows once.
 */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private volatile boolean loaded;
    private volatile boolean invalidated;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    /**
     * Unlike the SDK, nothing is fetched over the network; the posted outcome depends only on
     * init, the bid payload and the test's no-fill set.
     */
    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        AudienceNetworkAds.main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!AudienceNetworkAds.initialized) {
                listener.onError(this, new AdError(2000, "sdk not initialized"));
            } else if (config.bid == null || config.bid.isEmpty()) {
                listener.onError(this, new AdError(1002, "no bid payload"));
            } else if (AudienceNetworkAds.noFill.containsKey(placementId)) {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "no fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    /**
     * Unlike the SDK, nothing is displayed: the ad is only marked as showing until the test calls
     * AudienceNetworkAds.finishShowing.
     */
    public boolean show() {
        if (!loaded || invalidated || AudienceNetworkAds.showing != null) {
            return false;
        }
        invalidated = true;
        AudienceNetworkAds.showing = this;
        AudienceNetworkAds.main.post(() -> listener.onLoggingImpression(this));
        return true;
    }

    void clicked() {
        listener.onAdClicked(this);
    }

    void finished(boolean watched) {
        if (watched) {
            listener.onRewardedVideoCompleted();
        }
        listener.onRewardedVideoClosed();
    }

    public void destroy() {
        invalidated = true;
    }

    /** The load's settings: listener and bid payload. */
    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;
        final String bid;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    /** Builds the load's settings. */
    public class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private String bid;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }
}
