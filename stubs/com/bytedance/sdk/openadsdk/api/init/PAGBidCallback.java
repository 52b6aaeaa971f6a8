package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for the Pangle SDK's bidding token callback. */
public interface PAGBidCallback {
    void onBiddingTokenCollected(String token);

    void onBiddingTokenFailed(PAGBidError error);
}
