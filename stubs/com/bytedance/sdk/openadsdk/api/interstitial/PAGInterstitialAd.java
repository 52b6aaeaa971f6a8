package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

/** Stand-in for the Pangle SDK's interstitial: shows once, full screen, until the test ends it. */
public class PAGInterstitialAd extends PAGMSdk.FullScreen<PAGInterstitialAdInteractionCallback> {

    private PAGInterstitialAd(String placement, PAGRevenueInfo revenue) {
        super(placement, revenue);
    }

    public static void loadAd(String placement, PAGInterstitialRequest request, PAGInterstitialAdLoadCallback callback) {
        PAGMSdk.load(placement, revenue -> callback.onAdLoaded(new PAGInterstitialAd(placement, revenue)), callback::onError);
    }
}
