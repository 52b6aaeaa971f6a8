package io.bidmachine.models;

/** Stand-in for the BidMachine SDK: a won auction's price (per thousand), creative and deal. */
public class AuctionResult {
    private final double price;
    private final String creativeId;
    private final String deal;

    public AuctionResult(double price, String creativeId, String deal) {
        this.price = price;
        this.creativeId = creativeId;
        this.deal = deal;
    }

    public String getDeal() {
        return deal;
    }

    public double getPrice() {
        return price;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
