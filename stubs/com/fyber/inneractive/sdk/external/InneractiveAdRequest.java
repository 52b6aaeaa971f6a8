package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber SDK's ad request: spot and floor price. */
public class InneractiveAdRequest {
    final String spotId;
    double floorPrice;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }
}
