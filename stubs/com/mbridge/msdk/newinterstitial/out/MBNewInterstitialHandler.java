package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.RewardInfo;

/** Stand-in for the Mintegral SDK's interstitial: loads as the unit's answer says, shows once loaded. */
public class MBNewInterstitialHandler extends MBridgeSDK.Ad {
    private volatile NewInterstitialListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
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
        NewInterstitialListener l = listener;
        if (l != null) {
            l.onLoadCampaignSuccess(ids);
            l.onResourceLoadSuccess(ids);
        }
    }

    @Override
    protected void loadFailed(String message) {
        if (listener != null) {
            listener.onResourceLoadFail(ids, message);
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
            listener.onAdClicked(ids);
        }
    }

    @Override
    protected void closed(boolean completed) {
        NewInterstitialListener l = listener;
        if (l == null) {
            return;
        }
        if (completed) {
            l.onVideoComplete(ids);
        }
        l.onAdClose(ids, new RewardInfo(completed));
    }
}
