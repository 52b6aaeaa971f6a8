/*
 * Decides whether a BidMachine auction result is accepted in a waterfall by comparing its price
 * with a deal price read from the result's deal string. onHandle sends a null result or a
 * below-deal price to the failure callback, and otherwise passes the ad to the success callback.
 */
package com.google.ads.mediation.bidmachine.waterfall.auction;

import com.google.ads.mediation.bidmachine.common.PriceUtils;
import com.google.ads.mediation.bidmachine.common.auction.AuctionResultHandler;
import com.jh.utils.LogUtil;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class WaterfallAuctionResultHandler implements AuctionResultHandler {

    private boolean isPriceHigherOrEqualDealPrice(AuctionResult auctionResult) {
        Double dealPrice = null;
        String deal = auctionResult.getDeal();
        if (deal != null) {
            // The deal is split on ":" and the second field is parsed, so "x:1.5" gives 1.5; a
            // deal with no colon gives no deal price.
            String[] piece = deal.split(":");
            if(piece.length > 1){
                dealPrice = PriceUtils.parsePrice(piece[1]);
            }
        }

        // With no deal price, the result is always rejected.
        if (dealPrice == null) {
            return false;
        }

        // A price equal to the deal price passes: a price of 1.5 against a deal of 1.5 succeeds.
        return auctionResult.getPrice() >= dealPrice;
    }

    @Override
    public <MediationAdT> void onHandle(MediationAdT ad,
                                               AuctionResult auctionResult,
                                               SuccessCallback<MediationAdT> successCallback,
                                               FailureCallback failureCallback) {
        LogUtil.LogDByAdMobDebug("WaterfallAuctionResultHandler onHandle");
        if (auctionResult == null) {
            if (failureCallback != null) {
                failureCallback.onFailure(BMError.internal("Auction result is null."));
            }
            return;
        }
        if (isPriceHigherOrEqualDealPrice(auctionResult)) {
            LogUtil.LogDByAdMobDebug("WaterfallAuctionResultHandler onHandle Success");
            successCallback.onSuccess(ad);
        } else {
            // The failure callback is optional; without one, a rejected result ends with no
            // callback.
            if (failureCallback != null) {
                LogUtil.LogDByAdMobDebug("WaterfallAuctionResultHandler onHandle fail");
                failureCallback.onFailure(BMError.noFill("Ad price is lower than deal price."));
            }
        }


    }

}
