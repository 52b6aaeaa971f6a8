/*
 * Forwards an auction result, its model and a success callback to the given handler, passing null
 * as the fourth argument.
 */
package app.bidmachine;

import com.google.ads.mediation.bidmachine.common.auction.AuctionResultHandler;

import io.bidmachine.models.AuctionResult;

public final class AuctionResultDispatcher {
    public static void dispatchAuctionResult(
        AuctionResultHandler handler,
        Object result,
        AuctionResult model,
        AuctionResultHandler.SuccessCallback callback) {
        handler.onHandle(result, model, callback, null);
    }
}
