/*
 * Runs a purchase in three asynchronous steps. pay creates an order at the pay server; buy looks
 * up the product and launches the Google Play billing flow; onPurchasesUpdated reports the
 * platform result and verifies it at the server before the game hears of success or failure. The
 * order id and product id of the flow in progress are kept in fields between buy and the billing
 * callback, so one flow at a time is tracked. PayEventTracker steps open and close along this
 * path. initInGameFirstSceneLoadEnd and querySubscription are separate queries whose answers go to
 * CallbackDispatcher.
 */
package com.common.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.common.common.UserApp;
import com.common.common.utils.StringUtils;
import com.common.pay.PayCallback;
import com.common.pay.PayLog;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.ResultCallback;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;
import com.weltaria.ad.googlepay.DBTPayNetUtil;
import com.weltaria.ad.googlepay.QuerySubsRequest;
import com.weltaria.ad.googlepay.QuerySubsResponse;

import app.billing.ProductDetailsCallback;
import app.billing.PurchaseCallback;
import app.callback.CallbackDispatcher;
import app.pay.PayApiProvider;
import app.pay.api.PayApi;
import pay.stats.PayEventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The pay manager, created at start. It drives the game's purchase (order at the pay server,
 * Google Play billing, verification at the server), the first scene's order queries and the
 * subscription query, and tells the game through CallbackDispatcher.
 */
public class PayManagerTemplate implements PurchaseCallback {
    /**
     * Log tag for every PayLog line of this class.
     */
    private static final String TAG = "PayModule-Manager";
    /** The platform id of Google Play in the verification. */
    private static final int PLATFORM_GOOGLE = 1;
    /**
     * volatile so the double-checked getInstance sees a fully built instance.
     */
    private static volatile PayManagerTemplate instance;

    private final Context context;
    private final BillingClient billingClient;
    /**
     * Set lazily by api() under the instance lock.
     */
    private PayApi payApi;
    /** The order in the billing flow and its product. */
    private String orderId = "";
    /**
     * Both fields are written in buy just before the launch and read by onPurchasesUpdated; each
     * launch replaces the values of the one before.
     */
    private String productId = "";

    private PayManagerTemplate(Context context) {
        this.context = context;
        // Every purchase update from billing arrives at onPurchasesUpdated through this listener.
        billingClient = BillingClient.newBuilder(context).setListener(this::onPurchasesUpdated).build();
    }

    public static PayManagerTemplate getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // from both creating it.
        if (instance == null) {
            synchronized (PayManagerTemplate.class) {
                if (instance == null) {
                    // The context comes from UserApp's current app, so callers pass none.
                    instance = new PayManagerTemplate(UserApp.curApp());
                }
            }
        }
        return instance;
    }

    /** The API is made at its first use, when the online config has had its chance to choose it. */
    private synchronized PayApi api() {
        if (payApi == null) {
            payApi = PayApiProvider.createPayApi();
        }
        return payApi;
    }

    /** The pay channel the requests name: the given one, else Google Play (the only billing here). */
    public String getPayChannel(String channel) {
        // Example: null or "" gives "google", and any non-empty channel is returned as it is.
        return TextUtils.isEmpty(channel) ? "google" : channel;
    }

    /** The game's first scene is up: the orders still to handle, the fixed and the refunded ones go to it. */
    public void initInGameFirstSceneLoadEnd(Activity activity) {
        // The three queries are sent together and answer independently, so any of them may finish
        // first.
        api().queryPendingOrders(activity, new Result<PayQryPendingOrderOutV3>("queryPendingOrders") {
            @Override
            public void onSuccess(PayQryPendingOrderOutV3 out) {
                List<Map<String, String>> paid = new ArrayList<>();
                List<Map<String, String>> failed = new ArrayList<>();
                // orders() turns a null data list into an empty one, so the game still gets both
                // callbacks.
                for (Map<String, String> order : orders(out.getData())) {
                    ("paid".equals(order.get("status")) ? paid : failed).add(order);
                }
                // Both lists are reported, even when empty.
                CallbackDispatcher.getInstance().reportRestoreStatic(paid);
                CallbackDispatcher.getInstance().reportFailedOrders(failed);
            }
        });
        api().queryFixOrder(activity, new Result<PayQryFixOrderOut>("queryFixOrder") {
            @Override
            public void onSuccess(PayQryFixOrderOut out) {
                CallbackDispatcher.getInstance().reportFixOrders(orders(out.getData()));
            }
        });
        api().queryRefundProducts(activity, new Result<PayQryRefundProductOut>("queryRefundProducts") {
            @Override
            public void onSuccess(PayQryRefundProductOut out) {
                CallbackDispatcher.getInstance().reportRefundProducts(orders(out.getData()));
            }
        });
    }

    /** The game buys a product: an order at the pay server (23), then Google Play's billing. */
    public void pay(String productId, String productName, float price, String extraData) {
        // The tracker's steps open here in flow order and are closed on the success and failure
        // paths below.
        PayEventTracker.startPayFlow();
        PayEventTracker.endCreateOrderPre();
        PayEventTracker.startCreateOrder();
        // On success, the server's order number becomes the id used through the rest of the flow.
        api().createOrder(context, productId, productName, null, price, extraData, "", "", new ResultCallback<PayVerifyOrderNoResponse>() {
            @Override
            public void onSuccess(PayVerifyOrderNoResponse order) {
                PayEventTracker.endCreateOrder(true, order.getOrderNo());
                // The game learns the order number before billing starts.
                CallbackDispatcher.getInstance().startNewOrderCallback(order.getOrderNo());
                buy(order.getOrderNo(), productId);
            }

            @Override
            public void onFailed(String code, String msg) {
                PayEventTracker.endCreateOrder(false, "");
                PayEventTracker.endBeforePay(false, "", "create_order");
                PayEventTracker.endAllScene(false, "", "create_order");
                // The code is parsed to an int, -1 when it is not a number; the order id is empty
                // because no order was made.
                CallbackDispatcher.getInstance().payFailedCallback("", StringUtils.parseInt(code, -1), msg);
            }
        });
    }

    private void buy(String orderId, String productId) {
        ProductDetailsCallback details = (result, list) -> {
            Activity activity = UserApp.curApp().getMainAct();
            // A failed lookup, no product or no main activity each end the order before payment
            // with the lookup's code; for example, an empty list with an OK response is reported
            // with the OK code.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty() || activity == null) {
                PayEventTracker.endBeforePay(false, orderId, "product");
                finish(orderId, false, result.getResponseCode(), "product not available");
                return;
            }
            PayEventTracker.endBeforePay(true, orderId, "");
            PayEventTracker.startCallPaySdkApi();
            // Saved before the launch so that the billing callback can tie the purchase to this
            // order.
            this.orderId = orderId;
            this.productId = productId;
            BillingResult launch = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetails(list.get(0)).setObfuscatedProfileId(orderId).build());
            if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A launch that fails at once is fed to the update handler with the launch's
                // result, so it is reported and verified like any failed payment.
                onPurchasesUpdated(launch, null);
            }
        };
        // Looks up the one product by id; the lambda above handles the answer.
        billingClient.queryProductDetailsAsync(Collections.singletonList(productId), details::onProductDetails);
    }

    /** Billing's answer: the platform's result goes to the game (33) and the order is verified at the server. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Copied into a local so that the verify callbacks keep this order's id even if a new flow
        // changes the field.
        String id = orderId;
        // Only the first purchase is used, and only with an OK code; a cancel, an error or an
        // empty list leaves purchase null.
        Purchase purchase = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty() ? purchases.get(0) : null;
        PayEventTracker.endCallPaySdkApi(purchase != null, id);
        // Sends "1" when there is a purchase and "0" otherwise, with billing's debug message and
        // the current time in milliseconds.
        CallbackDispatcher.getInstance().reportPlatPayResult(id, purchase != null ? "1" : "0", billingResult.getDebugMessage(),
                purchase != null ? purchase.getOrderId() : "", System.currentTimeMillis(), purchase != null ? purchase.getOriginalJson() : "");
        PayEventTracker.startAfterPay(id);
        PayEventTracker.startOrderVerify(id);
        // Verification runs on failure too, with status 0 and an empty token and Play order id, so
        // the server also learns of failed orders.
        api().verifyOrder(productId, purchase != null ? purchase.getPurchaseToken() : "", id,
                purchase != null ? purchase.getOrderId() : "", purchase != null ? 1 : 0, billingResult.getDebugMessage(),
                PLATFORM_GOOGLE, purchase != null ? purchase.getOriginalJson() : "", new PayCallback<PayVerifyOrderNoResponse>() {
                    @Override
                    public void onSuccess(PayVerifyOrderNoResponse result) {
                        // A verify success counts as a successful purchase only when there was
                        // one.
                        PayEventTracker.endOrderVerify(purchase != null, id);
                        if (purchase != null) {
                            PayEventTracker.startSendProperty(id);
                            // The game gets the purchase's original JSON.
                            CallbackDispatcher.getInstance().platSucceedCallback(id, purchase.getOriginalJson());
                            PayEventTracker.endSendProperty(true, id);
                            PayEventTracker.endAfterPay(true, id);
                            PayEventTracker.endAllScene(true, id, "");
                        } else {
                            // Even a verified failure fails the order for the game, with billing's
                            // code and message.
                            finish(id, true, billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        PayEventTracker.endOrderVerify(false, id);
                        // With a purchase, the message is the server's; without one, it is
                        // billing's, which says why the payment failed.
                        finish(id, true, StringUtils.parseInt(code, -1), purchase != null ? msg : billingResult.getDebugMessage());
                    }
                });
    }

    /** The order failed: the game is told (25). */
    private void finish(String id, boolean afterPay, int code, String msg) {
        // The after-pay step was opened only once payment started, so only then is it closed.
        if (afterPay) {
            PayEventTracker.endAfterPay(false, id);
        }
        // The scene ends as "pay" or "before_pay", depending on where the failure happened.
        PayEventTracker.endAllScene(false, id, afterPay ? "pay" : "before_pay");
        CallbackDispatcher.getInstance().payFailedCallback(id, code, msg);
    }

    /** A billing flow is not retried: the player starts a new purchase. */
    @Override
    public boolean needsRetry() {
        return false;
    }

    /** The game asks a subscription's status: it gets the server's status and expiry (29). */
    public void querySubscription(String productId) {
        QuerySubsRequest.QueryItem item = new QuerySubsRequest.QueryItem();
        item.setProductId(productId);
        // Asks the server about this one product.
        DBTPayNetUtil.querySubsStatus(Collections.singletonList(item), new ResultCallback<QuerySubsResponse>() {
            @Override
            public void onSuccess(QuerySubsResponse response) {
                // Each status in the answer goes to the game; an empty data list reports nothing.
                for (QuerySubsResponse.SubsStatus status : response.getData()) {
                    CallbackDispatcher.getInstance().reportSubscriptionResult(status.getProductId(), status.getStatus(), status.getExpiresDate());
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                PayLog.d(TAG, "querySubscription failed " + code + " " + msg);
                // On failure, the game gets status 0 and no expiry for the product it asked about.
                CallbackDispatcher.getInstance().reportSubscriptionResult(productId, 0, "");
            }
        });
    }

    private static List<Map<String, String>> orders(List<Map<String, String>> data) {
        // A non-null list is returned as it is.
        return data == null ? new ArrayList<>() : data;
    }

    /** A query whose failure is only logged: the game asks again at its next start. */
    private abstract static class Result<T> implements ResultCallback<T> {
        /**
         * Names the query in the failure log.
         */
        private final String name;

        Result(String name) {
            this.name = name;
        }

        @Override
        public void onFailed(String code, String msg) {
            // Example: the name "queryFixOrder" with code "500" and msg "error" logs
            // "queryFixOrder failed 500 error".
            PayLog.d(TAG, name + " failed " + code + " " + msg);
        }
    }
}
