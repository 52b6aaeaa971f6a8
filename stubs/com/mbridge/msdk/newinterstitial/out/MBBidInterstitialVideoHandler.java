package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** Stand-in for the Mintegral SDK's interstitial video loaded from a bid's token. */
public class MBBidInterstitialVideoHandler extends MBBidNewInterstitialHandler {

    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }
}
