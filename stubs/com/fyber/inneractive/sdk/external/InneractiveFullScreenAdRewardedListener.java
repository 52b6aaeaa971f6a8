package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK's reward event. */
public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
