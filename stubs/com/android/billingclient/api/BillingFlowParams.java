package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's purchase request: the product and the app's id for the
 * purchase (its own order id).
 */
public final class BillingFlowParams {
    final ProductDetails productDetails;
    final String obfuscatedProfileId;

    private BillingFlowParams(ProductDetails productDetails, String obfuscatedProfileId) {
        this.productDetails = productDetails;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private ProductDetails productDetails;
        private String obfuscatedProfileId;

        public Builder setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Builds even when no product was set, unlike Play Billing, whose build throws;
         * launchBillingFlow here then answers ERROR.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(productDetails, obfuscatedProfileId);
        }
    }
}
