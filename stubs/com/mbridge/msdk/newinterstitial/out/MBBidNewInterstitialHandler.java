package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenHandler;

/** Stand-in for the Mintegral SDK's interstitial loaded from a bid's token. */
public class MBBidNewInterstitialHandler extends MBNewInterstitialHandler implements FullScreenHandler.Bid {

    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }
}
