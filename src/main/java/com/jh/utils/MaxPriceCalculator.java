package com.jh.utils;

/**
 * Prices of server-side bids: the share of a bid's price that counts for this app (the platform's
 * sharePercent, 1 when the app keeps the whole price).
 */
public class MaxPriceCalculator {
    private static final MaxPriceCalculator instance = new MaxPriceCalculator();

    public static MaxPriceCalculator getInstance() {
        return instance;
    }

    /** The price the bid counts with in the auction. */
    public double getAdRealPrice(double price, double sharePercent) {
        return price * (sharePercent > 0 ? sharePercent : 1);
    }

    /** The price told back to the bidder in its win or loss notice. */
    public double getReceiveBidPrice(double price, double sharePercent) {
        return getAdRealPrice(price, sharePercent);
    }
}
