package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenHandler;
import com.mbridge.msdk.out.RewardInfo;

/** Stand-in for the Mintegral SDK's interstitial: loads as the unit's answer says, shows once loaded. */
public class MBNewInterstitialHandler extends FullScreenHandler<NewInterstitialListener> {

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        listen(listener);
    }

    @Override
    protected void loaded() {
        tell(l -> {
            l.onLoadCampaignSuccess(ids);
            l.onResourceLoadSuccess(ids);
        });
    }

    @Override
    protected void loadFailed(String message) {
        tell(l -> l.onResourceLoadFail(ids, message));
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
        tell(l -> l.onAdClicked(ids));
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
