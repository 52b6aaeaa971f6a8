package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's listener of a product details query.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
