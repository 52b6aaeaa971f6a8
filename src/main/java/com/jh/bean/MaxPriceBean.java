package com.jh.bean;

/**
 * What a MAX load tells of its price: the platform whose ad won inside MAX, the zone platform it
 * is counted under, and the second prices (the best price that lost, and its back-up).
 */
public class MaxPriceBean {
    private final int maxPriceSuccessPlat;
    private final int priceAdzPlat;
    private final double secondBidPrice;
    private final double secondBidPriceBackUp;

    public MaxPriceBean(int maxPriceSuccessPlat, int priceAdzPlat, double secondBidPrice, double secondBidPriceBackUp) {
        this.maxPriceSuccessPlat = maxPriceSuccessPlat;
        this.priceAdzPlat = priceAdzPlat;
        this.secondBidPrice = secondBidPrice;
        this.secondBidPriceBackUp = secondBidPriceBackUp;
    }

    public int getMaxPriceSuccessPlat() {
        return maxPriceSuccessPlat;
    }

    public int getPriceAdzPlat() {
        return priceAdzPlat;
    }

    public double getSecondBidPrice() {
        return secondBidPrice;
    }

    public double getSecondBidPriceBackUp() {
        return secondBidPriceBackUp;
    }
}
