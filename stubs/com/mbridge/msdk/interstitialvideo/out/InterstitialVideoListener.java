package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.FullScreenHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/** Stand-in for the Mintegral SDK's interstitial video listener: a video listener's events and this. */
public interface InterstitialVideoListener extends FullScreenHandler.VideoListener {
    void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo);
}
