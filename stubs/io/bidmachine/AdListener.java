package io.bidmachine;

import io.bidmachine.utils.BMError;

/** Stand-in for the BidMachine SDK: an ad's load and show events. */
public interface AdListener<AdType> {
    void onAdLoaded(AdType ad);

    void onAdLoadFailed(AdType ad, BMError error);

    void onAdImpression(AdType ad);

    void onAdClicked(AdType ad);

    void onAdExpired(AdType ad);
}
