/*
 * Base for rewarded video adapters, built on BidAdBaseAdapter. Subclasses call the notify methods
 * as the network's callbacks arrive; each one reports an event, forwards it to the
 * AdRequestListener2 from the constructor, or both. A video start counts as the ad's show, and
 * close and click go to the generic notifyCloseAd and notifyClickAd. After finish the listener is
 * dropped, so the video callbacks reach no one, but their reports still go out.
 */
package com.synovan.adapters;

import android.content.Context;

import java.util.HashMap;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdRequestListener2;

/**
 * Base of the rewarded video adapters: the request and show of BidAdBaseAdapter, and the video's
 * start (which is its show), completion, reward and close, told to the video core.
 */
public abstract class RewardedAdapterBase extends BidAdBaseAdapter {
    /**
     * A typed copy of the constructor's listener, used for the video callbacks; finish clears it,
     * which is why every use checks for null.
     */
    private AdRequestListener2 videoListener;
    protected boolean isTimeOutSuccess;
    protected int reLoadTime;
    private boolean needOnHiddenReLoad;
    private double userValueGroupPrice;

    public RewardedAdapterBase(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdRequestListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
        videoListener = listener;
    }

    @Override
    public void finish() {
        super.finish();
        videoListener = null;
    }

    public void notifyVideoStarted() {
        notifyShowAd();
        if (videoListener != null) {
            videoListener.onVideoStarted(this);
        }
    }

    public void notifyVideoCompleted() {
        report("video_complete");
        if (videoListener != null) {
            videoListener.onVideoCompleted(this);
        }
    }

    public void notifyVideoRewarded(String reward) {
        report("video_reward");
        if (videoListener != null) {
            videoListener.onVideoRewarded(this, reward);
        }
    }

    public void notifyCloseVideoAd() {
        notifyCloseAd();
    }

    public void notifyClickAd(HashMap<String, Object> params) {
        // The params map is ignored, and only the plain click notification is sent.
        notifyClickAd();
    }

    public void adsOnNewPlayableFirstTouchEvent() {
        report("playable_touch");
    }

    public String getPlatAdzCodeAdzTypeKey() {
        // For example, platId 101, adzCode "v1" and adzType 4 give "101_v1_4".
        return adPlatConfig.platId + "_" + adzConfig.adzCode + "_" + adzConfig.adzType;
    }

    public void saveUserValueGroupPrice(double price) {
        userValueGroupPrice = price;
    }

    public void setNeedOnHiddenReLoad(boolean needOnHiddenReLoad) {
        this.needOnHiddenReLoad = needOnHiddenReLoad;
    }

    /** The platform's extra settings from the ad config (MAX's floor), or null when it has none. */
    public PlatExtraParam getPlatExtraParam() {
        // A floor of 0 or less yields null, so callers must check for null before applying a MAX
        // floor; a floor of 0.5 gives an object holding 0.5.
        return adPlatConfig.maxFloorPrice > 0 ? new PlatExtraParam(adPlatConfig.maxFloorPrice) : null;
    }

    public static class PlatExtraParam {
        private final double maxFloorPrice;

        PlatExtraParam(double maxFloorPrice) {
            this.maxFloorPrice = maxFloorPrice;
        }

        public double getMaxFloorPrice() {
            return maxFloorPrice;
        }
    }

    public boolean isRequestingC2SInstanceAds() {
        return false;
    }

    public boolean isCanReportWFUserValueGroup() {
        return false;
    }
}
