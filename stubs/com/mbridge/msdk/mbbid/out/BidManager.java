package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import com.mbridge.msdk.MBridgeSDK;

/**
 * Stand-in for the Mintegral SDK's client-side bid on a unit: answers on the main looper with the
 * price a test set for the unit (and a token to load it with), else fails.
 */
public class BidManager {
    private final String unitId;
    private volatile BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    /** The buyer id the server-side bids carry. */
    public static String getBuyerUid(Context context) {
        return "buyer-" + context.getPackageName();
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        String price = MBridgeSDK.bidPrice(unitId);
        MBridgeSDK.post(() -> {
            BidListennning l = listener;
            if (l == null) {
                return;
            }
            if (!MBridgeSDK.isInitialized()) {
                l.onFailed("not initialized");
            } else if (price == null) {
                l.onFailed("no bid");
            } else {
                l.onSuccessed(new BidResponsed(unitId, MBridgeSDK.newRequestId(unitId), price));
            }
        });
    }
}
