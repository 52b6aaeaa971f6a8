/*
 * Parks a MAX interstitial whose request timed out. The constructor sets the ad's listener, so
 * later load events update this holder: a failed load removes the holder's key from MaxAdsCache,
 * and display, hide, click and display-fail events are ignored. A request that adopts the ad reads
 * isLoadAds, getAdInfo and getCreativeId, and may set a review listener to receive creative ids
 * generated later.
 */
package com.synovan.adapters;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * A MAX interstitial parked after its request timed out: it listens for the ad's load, keeps the
 * loaded ad and its creative id (passed on to a review listener set later) until a request
 * adopts it.
 */
public class MaxAdsHolder implements MaxAdReviewListener {
    private final String key;
    private final MaxInterstitialAd interstitialAd;
    private volatile boolean loadAds;
    private volatile MaxAd adInfo;
    private volatile String creativeId = "";
    private MaxAdReviewListener reviewListener;

    public MaxAdsHolder(String key, MaxInterstitialAd interstitialAd) {
        this.key = key;
        this.interstitialAd = interstitialAd;
        // The flag starts from isReady because the ad may have loaded before this listener was
        // set; in that case adInfo stays null until a later load.
        loadAds = interstitialAd.isReady();
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                adInfo = ad;
                loadAds = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                MaxAdsCache.removeMaxAds(key);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        setCreativeId(creativeId);
        // The listener is read once into a local, so a concurrent setMaxAdReviewListener(null)
        // cannot clear it between the check and the call.
        MaxAdReviewListener listener = reviewListener;
        if (listener != null) {
            listener.onCreativeIdGenerated(creativeId, ad);
        }
    }

    public void setCreativeId(String creativeId) {
        // Null becomes empty, so getCreativeId never returns null.
        this.creativeId = creativeId == null ? "" : creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public boolean isLoadAds() {
        return loadAds;
    }

    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public MaxAd getAdInfo() {
        return adInfo;
    }

    public void setMaxAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }
}
