/*
 * Receives Play Billing purchase updates with their result, and through needsRetry tells the
 * caller whether to retry.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * google内购回调接口
 **/
public interface PurchaseCallback {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

    /**
     * 是否需要重试操作
     * @return true---需要重试， false---不需要重试
     */
    boolean needsRetry();
}
