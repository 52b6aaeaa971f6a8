package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenHandler;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Stand-in for the Mintegral SDK's interstitial video: loads as the unit's answer says, shows once
 * loaded; watched to the end it tells the completion before the close.
 */
public class MBInterstitialVideoHandler extends FullScreenHandler<InterstitialVideoListener> {

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        listen(listener);
    }

    @Override
    protected void loaded() {
        tell(l -> {
            l.onLoadSuccess(ids);
            l.onVideoLoadSuccess(ids);
        });
    }

    @Override
    protected void loadFailed(String message) {
        tell(l -> l.onVideoLoadFail(ids, message));
    }

    @Override
    protected void shown() {
        tell(l -> l.onAdShow(ids));
    }

    @Override
    protected void showFailed(String message) {
        tell(l -> l.onShowFail(ids, message));
    }

    @Override
    protected void clicked() {
        tell(l -> l.onVideoAdClicked(ids));
    }

    @Override
    protected void closed(boolean completed) {
        tell(l -> {
            if (completed) {
                l.onVideoComplete(ids);
            }
            l.onAdCloseWithIVReward(ids, new RewardInfo(completed));
            l.onAdClose(ids, new RewardInfo(completed));
        });
    }
}
