package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for the Pangle SDK's bidding token error. */
public class PAGBidError {
    private final String message;

    public PAGBidError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
