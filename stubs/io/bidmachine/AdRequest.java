package io.bidmachine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

/**
 * Stand-in for the BidMachine SDK: a request runs the placement's auction; its listener hears the
 * result, and the mediation tells it whether it won.
 */
public abstract class AdRequest<SelfType extends AdRequest<SelfType>> {

    public interface AdRequestListener<AdRequestType extends AdRequest<AdRequestType>> {
        void onRequestSuccess(AdRequestType request, AuctionResult result);

        void onRequestFailed(AdRequestType request, BMError error);

        void onRequestExpired(AdRequestType request);
    }

    private final AdPlacementConfig config;
    private final List<AdRequestListener<SelfType>> listeners = new ArrayList<>();
    private AuctionResult result;
    private boolean destroyed;

    protected AdRequest(AdPlacementConfig config, AdRequestListener<SelfType> listener) {
        this.config = config;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addListener(AdRequestListener<SelfType> listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public void request(Context context) {
        // The auction is answered from the price a test set, with no network call, unlike the SDK,
        // which asks its ad server.
        BidMachine.post(() -> {
            if (destroyed) {
                return;
            }
            String placement = config.getPlacementId();
            Double price = BidMachine.bidPrice(placement);
            for (AdRequestListener<SelfType> listener : new ArrayList<>(listeners)) {
                if (!BidMachine.isInitialized()) {
                    listener.onRequestFailed((SelfType) this, new BMError(BMError.NOT_INITIALIZED, "not initialized"));
                } else if (price == null) {
                    listener.onRequestFailed((SelfType) this, new BMError(BMError.NO_FILL, "no fill"));
                } else {
                    result = new AuctionResult(price, placement + "-creative", BidMachine.deal(placement));
                    listener.onRequestSuccess((SelfType) this, result);
                }
            }
        });
    }

    public AdPlacementConfig getPlacementConfig() {
        return config;
    }

    /** The auction's result, or null before it answered. */
    public AuctionResult getAuctionResult() {
        return result;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Only recorded in BidMachine.notices; the SDK reports the outcome to its server.
     */
    public void notifyMediationWin() {
        BidMachine.notices.add("win " + config.getPlacementId());
    }

    public void notifyMediationLoss() {
        BidMachine.notices.add("loss " + config.getPlacementId());
    }

    public void destroy() {
        destroyed = true;
    }
}
