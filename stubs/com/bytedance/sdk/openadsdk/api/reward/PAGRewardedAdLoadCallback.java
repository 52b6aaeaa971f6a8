package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

/** Stand-in for the Pangle SDK's reward load callback. */
public interface PAGRewardedAdLoadCallback {
    void onAdLoaded(PAGRewardedAd ad);

    void onError(PAGErrorModel error);
}
