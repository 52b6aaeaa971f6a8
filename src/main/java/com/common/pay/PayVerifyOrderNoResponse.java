package com.common.pay;

/**
 * The pay server's answer about one order: its number and status.
 */
public class PayVerifyOrderNoResponse extends NetResultBean {
    private String orderNo;
    private String status;

    public String getOrderNo() {
        return orderNo;
    }

    public String getStatus() {
        return status;
    }
}
