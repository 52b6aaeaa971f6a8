package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

/** Stand-in for the Pangle SDK's rewarded events. */
public interface PAGRewardedAdInteractionCallback extends PAGMSdk.FullScreenCallback {
    void onAdShowed();

    void onAdShowFailed(PAGErrorModel error);

    void onUserEarnedReward(PAGRewardItem item);

    void onUserEarnedRewardFail(PAGErrorModel error);

    void onAdClicked();

    void onAdDismissed();

    void onAdReturnRevenue(PAGAdEcpmInfo info);
}
