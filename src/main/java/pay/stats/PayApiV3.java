/*
 * Maps the pay API calls onto PayRequestHelper requests against one base URL, each tagged with the
 * server method name and the class its answer is read into. Calls are built from pairs of names
 * and values through the shared params() helper. createOrder and verifyOrder post an object with
 * version "3.0" under the key "pver". Payment, balance and product calls post JSON into
 * NetResultBean, and the pending, fix and refund queries post an empty encoded set.
 * queryOrderStatus alone builds its own string map.
 */
package pay.stats;

import android.content.Context;

import com.common.pay.NetResultBean;
import com.common.pay.PayCallback;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayRequestHelper;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.ResultCallback;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;

import app.pay.api.PayApi;

import java.util.HashMap;
import java.util.Map;

import static com.common.pay.PayApiLegacy.params;

/**
 * The pay server's V3 API: orders go as JSON ("3.0"), queries as encoded maps, the order status
 * as a GET, the rest as key=value text ("2.1").
 */
public class PayApiV3 implements PayApi {
    /**
     * The base of every call; the method name passed next to it tells the calls apart.
     */
    static final String URL = "https://pay.example:8449/PayServer/v3/";

    @Override
    public void createOrder(Context context, String productId, String productName, String orderKey, float productPrice, String extraData, String extraInfo, String disCount, ResultCallback callback) {
        // The price goes as a float and every field is sent as given; the answer is read as a
        // PayVerifyOrderNoResponse, as in verifyOrder.
        PayRequestHelper.postObjectParams(params("productId", productId, "productName", productName, "orderKey", orderKey,
                "price", productPrice, "extraData", extraData, "extraInfo", extraInfo, "disCount", disCount),
                URL, "createOrder", PayVerifyOrderNoResponse.class, "3.0", "pver", callback);
    }

    @Override
    public void requestPayment(String payAddress, String extendInfo, String authCode, String payAddressKey, String accountId, ResultCallback<NetResultBean> callback) {
        PayRequestHelper.postJson(params("payAddress", payAddress, "extendInfo", extendInfo, "authCode", authCode,
                "payAddressKey", payAddressKey, "accountId", accountId), URL, "requestPayment", NetResultBean.class, callback);
    }

    @Override
    public void verifyOrder(String payAddress, String payAuth, String partnerOrderNo, String platformOrderNo, int status, String errorMsg, int platform, String supplement, PayCallback<PayVerifyOrderNoResponse> callback) {
        // Same request shape as createOrder, with status and platform sent as ints, and the result
        // goes to a PayCallback, not a ResultCallback.
        PayRequestHelper.postObjectParams(params("payAddress", payAddress, "payAuth", payAuth, "partnerOrderNo", partnerOrderNo,
                "platformOrderNo", platformOrderNo, "status", status, "errorMsg", errorMsg, "platform", platform, "supplement", supplement),
                URL, "verifyOrder", PayVerifyOrderNoResponse.class, "3.0", "pver", callback);
    }

    @Override
    public void queryBalance(String payAddress, String payAuth, String accountId, ResultCallback<NetResultBean> callback) {
        PayRequestHelper.postJson(params("payAddress", payAddress, "payAuth", payAuth, "accountId", accountId),
                URL, "queryBalance", NetResultBean.class, callback);
    }

    @Override
    public void submitPayment(String payAddress, String payAuth, String payPassword, String accountId, int accountType, String accountName, String visualCode, float authCode, String longitude, String latitude, int paymentId, ResultCallback<NetResultBean> callback) {
        // Eleven fields go in one JSON body; authCode is a float here, unlike the String authCode
        // of requestPayment.
        PayRequestHelper.postJson(params("payAddress", payAddress, "payAuth", payAuth, "payPassword", payPassword,
                "accountId", accountId, "accountType", accountType, "accountName", accountName, "visualCode", visualCode,
                "authCode", authCode, "longitude", longitude, "latitude", latitude, "paymentId", paymentId),
                URL, "submitPayment", NetResultBean.class, callback);
    }

    @Override
    public void queryProduct(String payAddress, int utmInfo, ResultCallback callback) {
        // The callback is a raw ResultCallback, but the answer is still read into NetResultBean.
        PayRequestHelper.postJson(params("payAddress", payAddress, "utmInfo", utmInfo), URL, "queryProduct", NetResultBean.class, callback);
    }

    @Override
    public void queryPendingOrders(Context context, ResultCallback<PayQryPendingOrderOutV3> callback) {
        // params() with no pairs gives an empty set, so these queries send nothing of their own.
        PayRequestHelper.postEncodedParams(params(), URL, "queryPendingOrders", PayQryPendingOrderOutV3.class, callback);
    }

    @Override
    public void queryFixOrder(Context context, ResultCallback<PayQryFixOrderOut> callback) {
        PayRequestHelper.postEncodedParams(params(), URL, "queryFixOrder", PayQryFixOrderOut.class, callback);
    }

    @Override
    public void queryOrderStatus(String orderId, ResultCallback<NetResultBean> callback) {
        // A plain String map rather than params(); the server's key is "orderNo", filled from
        // orderId.
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", orderId);
        PayRequestHelper.postEncodedRequest(map, URL, "queryOrderStatus", NetResultBean.class, callback);
    }

    @Override
    public void queryRefundProducts(Context context, ResultCallback<PayQryRefundProductOut> callback) {
        PayRequestHelper.postEncodedParams(params(), URL, "queryRefundProducts", PayQryRefundProductOut.class, callback);
    }
}
