package io.bidmachine;

import io.bidmachine.utils.BMError;

/** Stand-in for the BidMachine SDK: a full-screen ad's show outcome. */
public interface AdFullScreenListener<AdType> {
    void onAdShowFailed(AdType ad, BMError error);

    void onAdClosed(AdType ad, boolean finished);
}
