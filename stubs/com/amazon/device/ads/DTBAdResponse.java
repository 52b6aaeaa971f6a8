package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' bid: its slot, price point and creative id. */
public class DTBAdResponse {
    final String slotId;
    final String pricePoint;

    DTBAdResponse(String slotId, String pricePoint) {
        this.slotId = slotId;
        this.pricePoint = pricePoint;
    }

    public String getCrid() {
        return "crid-" + slotId;
    }

    @Override
    public String toString() {
        return "DTBAdResponse{" + slotId + ", " + pricePoint + "}";
    }
}
