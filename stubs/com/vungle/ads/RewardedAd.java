package com.vungle.ads;

import android.content.Context;

/** Stand-in for the Vungle SDK's rewarded ad (see BaseAd): watched to the end, it rewards before its end. */
public class RewardedAd extends BaseAd {
    private volatile RewardedAdListener rewardedListener;

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId);
    }

    public void setAdListener(RewardedAdListener listener) {
        rewardedListener = listener;
        setListener(listener);
    }

    public void play(Context context) {
        startPlay();
    }

    @Override
    void ended(boolean completed) {
        RewardedAdListener l = rewardedListener;
        if (completed && l != null) {
            l.onAdRewarded(this);
        }
        super.ended(completed);
    }
}
