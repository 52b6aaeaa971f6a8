/*
 * Pay server answer listing refunded orders as a list of string-keyed maps, read through getData;
 * the rest comes from NetResultBean.
 */
package com.common.pay.response;

import com.common.pay.NetResultBean;

import java.util.List;
import java.util.Map;

/**
 * The pay server's refunded orders.
 */
public class PayQryRefundProductOut extends NetResultBean {
    private List<Map<String, String>> data;

    public List<Map<String, String>> getData() {
        return data;
    }
}
