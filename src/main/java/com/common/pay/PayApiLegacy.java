/*
 * Implements PayApi by building each call's field map with params() and handing it to
 * PayRequestLegacy.postRequest. Along with the map go the shared base URL, a path named after the
 * method, the class to read the answer into and the caller's callback. No method keeps state or
 * checks its arguments, and the outcome reaches the caller only through that callback. Half the
 * methods read the answer as NetResultBean; order creation, verification and the pending, fixed
 * and refund queries use their own types.
 */
package com.common.pay;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;

import app.pay.api.PayApi;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay server's legacy API: every request as key=value text ("2.3") to its ".do" path.
 */
public class PayApiLegacy implements PayApi {
    /**
     * The base that each ".do" path below is appended to.
     */
    static final String URL = "https://pay.example:8449/PayServer/publish/";

    /** A request's fields: the app's package and the given keys and values (PayApiV3's too). */
    public static Map<String, Object> params(Object... keyValues) {
        // pkg is always put first, from the running application.
        Map<String, Object> map = new HashMap<>();
        map.put("pkg", UserAppHelper.getApplication().getPackageName());
        // keyValues must alternate key and value. An odd count throws
        // ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
        // ClassCastException. Keys put after pkg can replace it, and a repeated key keeps its last
        // value. Values keep their Java types, such as a float price or an int status, and HashMap
        // keeps no field order.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Override
    public void createOrder(Context context, String productId, String productName, String orderKey, float productPrice, String extraData, String extraInfo, String disCount, ResultCallback callback) {
        // The price goes in as the float productPrice, and the answer is read as
        // PayVerifyOrderNoResponse for a raw callback.
        PayRequestLegacy.postRequest(params("productId", productId, "productName", productName, "orderKey", orderKey,
                "price", productPrice, "extraData", extraData, "extraInfo", extraInfo, "disCount", disCount),
                URL, "createOrder.do", PayVerifyOrderNoResponse.class, callback);
    }

    @Override
    public void requestPayment(String payAddress, String extendInfo, String authCode, String payAddressKey, String accountId, ResultCallback<NetResultBean> callback) {
        PayRequestLegacy.postRequest(params("payAddress", payAddress, "extendInfo", extendInfo, "authCode", authCode,
                "payAddressKey", payAddressKey, "accountId", accountId), URL, "requestPayment.do", NetResultBean.class, callback);
    }

    @Override
    public void verifyOrder(String payAddress, String payAuth, String partnerOrderNo, String platformOrderNo, int status, String errorMsg, int platform, String supplement, PayCallback<PayVerifyOrderNoResponse> callback) {
        // status and platform are ints and sit in the map as boxed Integers; the answer is read as
        // PayVerifyOrderNoResponse, the same as createOrder.
        PayRequestLegacy.postRequest(params("payAddress", payAddress, "payAuth", payAuth, "partnerOrderNo", partnerOrderNo,
                "platformOrderNo", platformOrderNo, "status", status, "errorMsg", errorMsg, "platform", platform, "supplement", supplement),
                URL, "verifyOrder.do", PayVerifyOrderNoResponse.class, callback);
    }

    @Override
    public void queryBalance(String payAddress, String payAuth, String accountId, ResultCallback<NetResultBean> callback) {
        PayRequestLegacy.postRequest(params("payAddress", payAddress, "payAuth", payAuth, "accountId", accountId),
                URL, "queryBalance.do", NetResultBean.class, callback);
    }

    @Override
    public void submitPayment(String payAddress, String payAuth, String payPassword, String accountId, int accountType, String accountName, String visualCode, float authCode, String longitude, String latitude, int paymentId, ResultCallback<NetResultBean> callback) {
        // This request sends the most fields, eleven of them besides pkg, with accountType and
        // paymentId as ints and authCode as a float.
        PayRequestLegacy.postRequest(params("payAddress", payAddress, "payAuth", payAuth, "payPassword", payPassword,
                "accountId", accountId, "accountType", accountType, "accountName", accountName, "visualCode", visualCode,
                "authCode", authCode, "longitude", longitude, "latitude", latitude, "paymentId", paymentId),
                URL, "submitPayment.do", NetResultBean.class, callback);
    }

    @Override
    public void queryProduct(String payAddress, int utmInfo, ResultCallback callback) {
        // utmInfo is sent as an int, and the answer is read as NetResultBean for a raw callback.
        PayRequestLegacy.postRequest(params("payAddress", payAddress, "utmInfo", utmInfo), URL, "queryProduct.do", NetResultBean.class, callback);
    }

    @Override
    public void queryPendingOrders(Context context, ResultCallback<PayQryPendingOrderOutV3> callback) {
        // params() with no pairs sends only pkg; the same holds for the fixed-order and refund
        // queries.
        PayRequestLegacy.postRequest(params(), URL, "queryPendingOrders.do", PayQryPendingOrderOutV3.class, callback);
    }

    @Override
    public void queryFixOrder(Context context, ResultCallback<PayQryFixOrderOut> callback) {
        PayRequestLegacy.postRequest(params(), URL, "queryFixOrder.do", PayQryFixOrderOut.class, callback);
    }

    @Override
    public void queryOrderStatus(String orderId, ResultCallback<NetResultBean> callback) {
        // The caller's orderId is sent under the key orderNo.
        PayRequestLegacy.postRequest(params("orderNo", orderId), URL, "queryOrderStatus.do", NetResultBean.class, callback);
    }

    @Override
    public void queryRefundProducts(Context context, ResultCallback<PayQryRefundProductOut> callback) {
        PayRequestLegacy.postRequest(params(), URL, "queryRefundProducts.do", PayQryRefundProductOut.class, callback);
    }
}
