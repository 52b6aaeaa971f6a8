package com.bytedance.sdk.openadsdk.api.bidding;

/** Stand-in for the Pangle SDK's bidding token request: the ADX it is for. */
public class PAGBiddingRequest {
    public String adxId = "";

    public void setAdxId(String adxId) {
        this.adxId = adxId;
    }
}
