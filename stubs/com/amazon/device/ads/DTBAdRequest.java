package com.amazon.device.ads;

import android.content.Context;

/**
 * Stand-in for an Amazon Publisher Services bid request: the slot bids on the main looper as the
 * test set in AdRegistration (a price point, or no bid); before registration it fails.
 */
public class DTBAdRequest {
    private DTBAdSize size;
    private final DTBAdNetworkInfo network;

    public DTBAdRequest(Context context, DTBAdNetworkInfo network) {
        this.network = network;
    }

    public void setSizes(DTBAdSize... sizes) {
        size = sizes.length > 0 ? sizes[0] : null;
    }

    public void loadAd(DTBAdCallback callback) {
        String slot = size == null ? null : size.slotUUID;
        String bid = slot == null ? null : AdRegistration.bid(slot);
        AdRegistration.post(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError("not registered"));
            } else if (bid == null) {
                callback.onFailure(new AdError("no bid for " + slot));
            } else {
                callback.onSuccess(new DTBAdResponse(slot, bid));
            }
        });
    }
}
