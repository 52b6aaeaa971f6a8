/*
 * Declares the payment operations that PayApiProvider returns as either PayApiV3 or PayApiLegacy.
 * They cover order creation, payment request and submission, order verification, balance and
 * product queries, and lookups of pending, fixed, refund and single-order status. Every method
 * returns void and reports its outcome through a ResultCallback or PayCallback parameter.
 */
package app.pay.api;

import android.content.Context;

import com.common.pay.NetResultBean;
import com.common.pay.PayCallback;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.ResultCallback;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;

/**
 * 支付接口
 */
public interface PayApi {
    /**
     * Takes a raw ResultCallback, so this declaration does not fix the type of result it delivers.
     */
    void createOrder(Context context, final String productId, final String productName, String orderKey, float productPrice, String extraData, String extraInfo, String disCount, final ResultCallback callback);

    void requestPayment(String payAddress, String extendInfo, String authCode, String payAddressKey, String accountId, ResultCallback<NetResultBean> callback);

    void verifyOrder(String payAddress, String payAuth, String partnerOrderNo, String platformOrderNo, int status, String errorMsg, int platform, String supplement, PayCallback<PayVerifyOrderNoResponse> callback);

    void queryBalance(String payAddress, String payAuth, String accountId, ResultCallback<NetResultBean> callback);

    /**
     * Here authCode is a float, unlike the String authCode of requestPayment.
     */
    void submitPayment(String payAddress, String payAuth, String payPassword, String accountId, int accountType, String accountName, String visualCode, float authCode, String longitude, String latitude, int paymentId, ResultCallback<NetResultBean> callback);

    /**
     * This method also takes a raw ResultCallback.
     */
    void queryProduct(String payAddress, int utmInfo, ResultCallback callback);

    /**
     * 查询未支付完成的定单
     */
    void queryPendingOrders(Context context, ResultCallback<PayQryPendingOrderOutV3> callback);

    void queryFixOrder(Context context, ResultCallback<PayQryFixOrderOut> callback);

    /**
     * 查询订单状态
     *
     * @param orderId  订单号
     * @param callback 回调
     */
    void queryOrderStatus(String orderId, ResultCallback<NetResultBean> callback);

    void queryRefundProducts(Context context, ResultCallback<PayQryRefundProductOut> callback);
}
