package com.vungle.ads;

/** Stand-in for the Vungle SDK's rewarded ad listener: an ad's events and its reward. */
public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
