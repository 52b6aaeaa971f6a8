package com.facebook.ads;

import android.content.Context;

/** Stand-in for Meta Audience Network's bidder token: one once the SDK is initialised. */
public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return AudienceNetworkAds.initialized ? "meta-bidder-token" : "";
    }
}
