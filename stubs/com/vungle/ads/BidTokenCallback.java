package com.vungle.ads;

/** Stand-in for the Vungle SDK's bidding-token callback. */
public interface BidTokenCallback {
    void onBidTokenCollected(String bidToken);

    void onBidTokenError(String errorMessage);
}
