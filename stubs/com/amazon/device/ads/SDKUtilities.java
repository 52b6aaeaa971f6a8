package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' bid helpers: a bid's price point and its bid info. */
public final class SDKUtilities {
    private SDKUtilities() {
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.pricePoint;
    }

    public static String getBidInfo(DTBAdResponse response) {
        return "bid:" + response.slotId + ":" + response.pricePoint;
    }
}
