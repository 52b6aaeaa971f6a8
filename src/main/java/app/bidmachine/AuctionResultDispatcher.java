package app.bidmachine;

import com.google.ads.mediation.bidmachine.common.auction.AuctionResultHandler;

import io.bidmachine.models.u_2;

public final class AuctionResultDispatcher {
    public static void dispatchAuctionResult(
        AuctionResultHandler handler,
        Object result,
        u_2 model,
        AuctionResultHandler.SuccessCallback callback) {
        // Forwards every argument unchanged and always passes null as the fourth argument.
        handler.onHandle(result, model, callback, null);
    }
}
