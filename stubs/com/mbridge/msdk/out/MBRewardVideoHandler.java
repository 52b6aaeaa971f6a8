package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenHandler;

/**
 * Stand-in for the Mintegral SDK's rewarded video: loads as the unit's answer says, shows once
 * loaded; watched to the end it tells the completion before the close.
 */
public class MBRewardVideoHandler extends FullScreenHandler<RewardVideoListener> {

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
            l.onAdClose(ids, new RewardInfo(completed));
        });
    }
}
