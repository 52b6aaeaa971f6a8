package com.bytedance.sdk.openadsdk.api.interstitial;

import android.content.Context;

/** Stand-in for the Pangle SDK's interstitial request. */
public class PAGInterstitialRequest {
    public PAGInterstitialRequest(Context context) {
    }
}
