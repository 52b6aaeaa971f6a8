package com.bytedance.sdk.openadsdk.api.reward;

import android.content.Context;

/** Stand-in for the Pangle SDK's reward request. */
public class PAGRewardedRequest {
    public PAGRewardedRequest(Context context) {
    }
}
