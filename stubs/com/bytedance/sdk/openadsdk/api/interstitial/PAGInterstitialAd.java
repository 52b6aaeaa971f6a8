package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

/** Stand-in for the Pangle SDK's interstitial: shows once, full screen, until the test ends it. */
public class PAGInterstitialAd extends PAGMSdk.FullScreen {
    private final PAGRevenueInfo revenue;
    private PAGInterstitialAdInteractionCallback callback;

    private PAGInterstitialAd(String placement, PAGRevenueInfo revenue) {
        super(placement);
        this.revenue = revenue;
    }

    public static void loadAd(String placement, PAGInterstitialRequest request, PAGInterstitialAdLoadCallback callback) {
        PAGMSdk.load(placement, new PAGMSdk.LoadResult() {
            @Override
            public void loaded(PAGRevenueInfo revenue) {
                callback.onAdLoaded(new PAGInterstitialAd(placement, revenue));
            }

            @Override
            public void failed(PAGErrorModel error) {
                callback.onError(error);
            }
        });
    }

    public void setAdInteractionCallback(PAGInterstitialAdInteractionCallback callback) {
        this.callback = callback;
    }

    public PAGRevenueInfo getPAGRevenueInfo() {
        return revenue;
    }

    public void show(Activity activity) {
        startShow(activity);
    }

    @Override
    protected void shown() {
        callback.onAdShowed();
        callback.onAdReturnRevenue(revenue.getWinEcpm());
    }

    @Override
    protected void showFailed(PAGErrorModel error) {
        callback.onAdShowFailed(error);
    }

    @Override
    protected void clicked() {
        callback.onAdClicked();
    }

    @Override
    protected void finished(boolean watched) {
        callback.onAdDismissed();
    }
}
