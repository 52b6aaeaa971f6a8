package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** Stand-in for the Mintegral SDK's interstitial loaded from a bid's token. */
public class MBBidNewInterstitialHandler extends MBNewInterstitialHandler {

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) {
        startLoad(token == null ? "" : token);
    }

    public boolean isBidReady() {
        return isReady();
    }

    public void showFromBid() {
        show();
    }
}
