package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's client. There is no store here: every product asked for is
 * known, and a billing flow ends unpaid (USER_CANCELED) unless a test has set {@link #paid}; then
 * it ends with a purchase of the product. Answers come on the main looper, as the library's do.
 */
public final class BillingClient {
    /** Set only by tests: whether the next billing flows are paid. */
    public static volatile boolean paid;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void queryProductDetailsAsync(List<String> productIds, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new java.util.ArrayList<>();
        for (String id : productIds) {
            details.add(new ProductDetails(id));
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (activity == null || params.productDetails == null) {
            return new BillingResult(BillingResponseCode.ERROR, "no activity or product");
        }
        boolean done = paid;
        main.post(() -> {
            if (done) {
                String orderId = "GPA." + UUID.randomUUID();
                String token = UUID.randomUUID().toString();
                String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + params.productDetails.getProductId()
                        + "\",\"obfuscatedProfileId\":\"" + params.obfuscatedProfileId + "\",\"purchaseToken\":\"" + token + "\"}";
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(new Purchase(orderId, token, params.productDetails.getProductId(), json)));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
