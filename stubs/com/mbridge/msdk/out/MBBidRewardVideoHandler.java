package com.mbridge.msdk.out;

import android.content.Context;

/** Stand-in for the Mintegral SDK's rewarded video loaded from a bid's token. */
public class MBBidRewardVideoHandler extends MBRewardVideoHandler {

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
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
