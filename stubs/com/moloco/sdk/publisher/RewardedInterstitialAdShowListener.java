package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's rewarded show listener: the video's start, end and reward too. */
public interface RewardedInterstitialAdShowListener extends AdShowListener {
    void onRewardedVideoStarted(MolocoAd molocoAd);

    void onRewardedVideoCompleted(MolocoAd molocoAd);

    void onUserRewarded(MolocoAd molocoAd);
}
