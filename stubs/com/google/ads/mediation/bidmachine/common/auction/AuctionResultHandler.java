package com.google.ads.mediation.bidmachine.common.auction;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

/**
 * Stand-in for BidMachine's Google Mobile Ads adapter: decides whether a won auction's ad goes to
 * the mediation.
 */
public interface AuctionResultHandler {

    interface SuccessCallback<MediationAdT> {
        void onSuccess(MediationAdT ad);
    }

    interface FailureCallback {
        void onFailure(BMError error);
    }

    <MediationAdT> void onHandle(MediationAdT ad, AuctionResult auctionResult, SuccessCallback<MediationAdT> successCallback,
                                 FailureCallback failureCallback);
}
