package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenHandler;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Stand-in for the Mintegral SDK's interstitial video: loads as the unit's answer says, shows once
 * loaded; watched to the end it tells the completion before the close.
 */
public class MBInterstitialVideoHandler extends FullScreenHandler.Video<InterstitialVideoListener> {

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        listen(listener);
    }

    @Override
    protected void closing(InterstitialVideoListener listener, boolean completed) {
        listener.onAdCloseWithIVReward(ids, new RewardInfo(completed));
    }
}
