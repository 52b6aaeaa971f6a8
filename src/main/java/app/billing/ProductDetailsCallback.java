/*
 * Receives the Play Billing result together with the product details list from a product query.
 */
package app.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * 商品实体回调接口
 **/
public interface ProductDetailsCallback {
    void onProductDetails(@NonNull BillingResult billingResult,
                          @NonNull List<ProductDetails> list);
}
