package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's purchase: the store's order id, the token and the purchase's
 * JSON, made from the billing flow it ends.
 */
public final class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String productId;
    private final String originalJson;

    Purchase(String orderId, String purchaseToken, String productId, String originalJson) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.originalJson = originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
