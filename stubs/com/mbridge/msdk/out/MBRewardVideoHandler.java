package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

/**
 * Stand-in for the Mintegral SDK's rewarded video: loads as the unit's answer says, shows once
 * loaded; watched to the end it tells the completion before the close.
 */
public class MBRewardVideoHandler extends MBridgeSDK.Ad {
    private volatile RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        startLoad(null);
    }

    public void show() {
        startShow();
    }

    @Override
    protected void loaded() {
        RewardVideoListener l = listener;
        if (l != null) {
            l.onLoadSuccess(ids);
            l.onVideoLoadSuccess(ids);
        }
    }

    @Override
    protected void loadFailed(String message) {
        if (listener != null) {
            listener.onVideoLoadFail(ids, message);
        }
    }

    @Override
    protected void shown() {
        if (listener != null) {
            listener.onAdShow(ids);
        }
    }

    @Override
    protected void showFailed(String message) {
        if (listener != null) {
            listener.onShowFail(ids, message);
        }
    }

    @Override
    protected void clicked() {
        if (listener != null) {
            listener.onVideoAdClicked(ids);
        }
    }

    @Override
    protected void closed(boolean completed) {
        RewardVideoListener l = listener;
        if (l == null) {
            return;
        }
        if (completed) {
            l.onVideoComplete(ids);
        }
        l.onAdClose(ids, new RewardInfo(completed));
    }
}
