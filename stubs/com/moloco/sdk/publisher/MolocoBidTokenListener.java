package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's bid token listener: the token, or an error type. */
public interface MolocoBidTokenListener {
    void onBidTokenResult(String bidToken, MolocoAdError.ErrorType errorType);
}
