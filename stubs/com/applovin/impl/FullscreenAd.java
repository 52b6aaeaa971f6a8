package com.applovin.impl;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the AppLovin MAX stand-in: the load and show of a full-screen ad object (interstitial,
 * rewarded, app open). A load answers on the main looper, after the answer's delay, as the test
 * set for the ad unit (the creative id first, then loaded; or a load failure); a show tells
 * displayed and revenue paid and waits for the test to end it.
 */
public abstract class FullscreenAd {
    protected final String adUnitId;
    private final MaxAdFormat format;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener reviewListener;
    private final Map<String, Object> localExtras = new HashMap<>();
    private final Map<String, String> extras = new HashMap<>();
    private StandInAd loaded;

    protected FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        this.reviewListener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public Object getLocalExtraParameter(String key) {
        return localExtras.get(key);
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public String getExtraParameter(String key) {
        return extras.get(key);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        AppLovinSdk.Answer answer = AppLovinSdk.answer(adUnitId);
        AppLovinSdk.postDelayed(() -> {
            MaxAdListener l = listener;
            if (l == null) {
                return;
            }
            if (!AppLovinSdk.initialized()) {
                l.onAdLoadFailed(adUnitId, new StandInError(-5601, "SDK not initialized"));
            } else if (answer.kind == AppLovinSdk.Answer.FILL) {
                StandInAd ad = new StandInAd(this, adUnitId, format, answer, null);
                loaded = ad;
                if (reviewListener != null) {
                    reviewListener.onCreativeIdGenerated(answer.creativeId, ad);
                }
                l.onAdLoaded(ad);
            } else if (answer.kind == AppLovinSdk.Answer.NO_FILL) {
                l.onAdLoadFailed(adUnitId, new StandInError(204, "No Fill"));
            } else if (answer.kind == AppLovinSdk.Answer.ERROR) {
                l.onAdLoadFailed(adUnitId, new StandInError(-1, "Unspecified error"));
            }
        }, answer.delay);
    }

    public boolean isReady() {
        return loaded != null;
    }

    protected void show() {
        StandInAd ad = loaded;
        loaded = null;
        AppLovinSdk.post(() -> {
            MaxAdListener l = listener;
            if (l == null) {
                return;
            }
            if (ad == null || AppLovinSdk.getShowing() != null) {
                l.onAdDisplayFailed(ad, new StandInError(-23, "Ad not ready or another showing"));
                return;
            }
            AppLovinSdk.setShowing(ad);
            l.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    void clicked(StandInAd ad) {
        if (listener != null) {
            listener.onAdClicked(ad);
        }
    }

    /** The shown ad closes; a rewarded ad watched to the end rewards first. */
    protected void hidden(StandInAd ad, boolean watched) {
        if (listener != null) {
            listener.onAdHidden(ad);
        }
    }

    public void destroy() {
        listener = null;
        loaded = null;
    }
}
