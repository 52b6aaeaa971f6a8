package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

/** Stand-in for the Pangle SDK's rewarded ad: rewards when watched to the end, then closes. */
public class PAGRewardedAd extends PAGMSdk.FullScreen<PAGRewardedAdInteractionCallback> {

    private PAGRewardedAd(String placement, PAGRevenueInfo revenue) {
        super(placement, revenue);
    }

    public static void loadAd(String placement, PAGRewardedRequest request, PAGRewardedAdLoadCallback callback) {
        PAGMSdk.load(placement, revenue -> callback.onAdLoaded(new PAGRewardedAd(placement, revenue)), callback::onError);
    }

    @Override
    protected void finished(boolean watched) {
        if (watched) {
            // Fixed reward name and amount here; Pangle reports the reward set for the placement.
            callback.onUserEarnedReward(new PAGRewardItem("reward", 1));
        }
        super.finished(watched);
    }
}
