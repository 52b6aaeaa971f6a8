package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Stand-in for the Mintegral SDK's interstitial video: loads as the unit's answer says, shows once
 * loaded; watched to the end it tells the completion before the close.
 */
public class MBInterstitialVideoHandler extends MBridgeSDK.Ad {
    private volatile InterstitialVideoListener listener;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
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
        InterstitialVideoListener l = listener;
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
        InterstitialVideoListener l = listener;
        if (l == null) {
            return;
        }
        if (completed) {
            l.onVideoComplete(ids);
        }
        l.onAdCloseWithIVReward(ids, new RewardInfo(completed));
        l.onAdClose(ids, new RewardInfo(completed));
    }
}
