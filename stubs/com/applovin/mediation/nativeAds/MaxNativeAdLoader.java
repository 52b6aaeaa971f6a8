package com.applovin.mediation.nativeAds;

import com.applovin.impl.StandInAd;
import com.applovin.impl.StandInError;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's native ad loader (see com.applovin.sdk.AppLovinSdk): a load answers
 * on the main looper as the test set for the ad unit (creative id, then loaded with no view of
 * its own; or a load failure); render binds the ad to the given view.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdReviewListener reviewListener;
    private final Map<String, String> extras = new HashMap<>();

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        this.reviewListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public String getExtraParameter(String key) {
        return extras.get(key);
    }

    public void loadAd() {
        AppLovinSdk.Answer answer = AppLovinSdk.answer(adUnitId);
        AppLovinSdk.post(() -> {
            MaxNativeAdListener l = listener;
            if (l == null || answer.kind == AppLovinSdk.Answer.NONE) {
                return;
            }
            if (!AppLovinSdk.initialized()) {
                l.onNativeAdLoadFailed(adUnitId, new StandInError(-5601, "SDK not initialized"));
            } else if (answer.kind == AppLovinSdk.Answer.FILL) {
                StandInAd ad = new StandInAd(null, adUnitId, MaxAdFormat.NATIVE, answer, new MaxNativeAd(1.91f));
                if (reviewListener != null) {
                    reviewListener.onCreativeIdGenerated(answer.creativeId, ad);
                }
                l.onNativeAdLoaded(null, ad);
            } else {
                l.onNativeAdLoadFailed(adUnitId, new StandInError(answer.kind, answer.kind == AppLovinSdk.Answer.NO_FILL ? "No Fill" : "Unspecified error"));
            }
        });
    }

    /** Binds the ad's texts to the view; its click goes to the listener. */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (view == null || ad == null) {
            return false;
        }
        view.bind(ad.getNetworkName() + " ad", ad.getAdUnitId(), () -> {
            if (listener != null) {
                listener.onNativeAdClicked(ad);
            }
        });
        return true;
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
        reviewListener = null;
    }
}
