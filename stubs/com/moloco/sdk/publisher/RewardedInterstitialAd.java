package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's rewarded ad: starts its video when shown, rewards a full watch. */
public class RewardedInterstitialAd extends Moloco.FullscreenAd implements AdLoad {
    RewardedInterstitialAd(String unitId) {
        super(unitId);
    }

    public void show(RewardedInterstitialAdShowListener listener) {
        startShow(listener);
    }

    @Override
    void shown() {
        ((RewardedInterstitialAdShowListener) listener).onRewardedVideoStarted(ad);
    }

    @Override
    void finish(boolean watched) {
        if (watched) {
            ((RewardedInterstitialAdShowListener) listener).onRewardedVideoCompleted(ad);
            ((RewardedInterstitialAdShowListener) listener).onUserRewarded(ad);
        }
        super.finish(watched);
    }
}
