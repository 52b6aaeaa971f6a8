package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

/** Stand-in for the Pangle SDK's rewarded ad: rewards when watched to the end, then closes. */
public class PAGRewardedAd extends PAGMSdk.FullScreen {
    private final PAGRevenueInfo revenue;
    private PAGRewardedAdInteractionCallback callback;

    private PAGRewardedAd(String placement, PAGRevenueInfo revenue) {
        super(placement);
        this.revenue = revenue;
    }

    public static void loadAd(String placement, PAGRewardedRequest request, PAGRewardedAdLoadCallback callback) {
        PAGMSdk.load(placement, new PAGMSdk.LoadResult() {
            @Override
            public void loaded(PAGRevenueInfo revenue) {
                callback.onAdLoaded(new PAGRewardedAd(placement, revenue));
            }

            @Override
            public void failed(PAGErrorModel error) {
                callback.onError(error);
            }
        });
    }

    public void setAdInteractionCallback(PAGRewardedAdInteractionCallback callback) {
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
        if (watched) {
            callback.onUserEarnedReward(new PAGRewardItem("reward", 1));
        }
        callback.onAdDismissed();
    }
}
