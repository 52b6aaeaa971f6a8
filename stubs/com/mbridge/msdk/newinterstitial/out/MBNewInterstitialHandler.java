package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.FullScreenHandler;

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
    protected void clicked() {
        tell(l -> l.onAdClicked(ids));
    }
}
