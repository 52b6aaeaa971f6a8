package com.common.ad;

/**
 * A store product as the game is shown it.
 */
public class ProductInfo {
    private String productId;
    private String price;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
