package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's product details: the product asked for.
 */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
