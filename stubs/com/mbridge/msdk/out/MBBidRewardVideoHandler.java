package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenHandler;

/** Stand-in for the Mintegral SDK's rewarded video loaded from a bid's token. */
public class MBBidRewardVideoHandler extends MBRewardVideoHandler implements FullScreenHandler.Bid {

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }
}
