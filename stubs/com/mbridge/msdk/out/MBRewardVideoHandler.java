package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenHandler;

/**
 * Stand-in for the Mintegral SDK's rewarded video: loads as the unit's answer says, shows once
 * loaded; watched to the end it tells the completion before the close.
 */
public class MBRewardVideoHandler extends FullScreenHandler.Video<RewardVideoListener> {

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        listen(listener);
    }
}
