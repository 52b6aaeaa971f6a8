package com.mbridge.msdk.out;

import com.mbridge.msdk.FullScreenHandler;

/** Stand-in for the Mintegral SDK's rewarded video listener (its events are a video listener's). */
public interface RewardVideoListener extends FullScreenHandler.VideoListener {
}
