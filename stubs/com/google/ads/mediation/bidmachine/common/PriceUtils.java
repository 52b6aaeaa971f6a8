package com.google.ads.mediation.bidmachine.common;

/** Stand-in for BidMachine's Google Mobile Ads adapter: a price from its text, null if none. */
public final class PriceUtils {
    private PriceUtils() {
    }

    public static Double parsePrice(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
