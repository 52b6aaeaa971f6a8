package com.common.pay.bean;

import com.common.pay.NetResultBean;

import java.util.List;
import java.util.Map;

/**
 * The pay server's orders whose outcome the game has still to handle (paid or failed).
 */
public class PayQryPendingOrderOutV3 extends NetResultBean {
    private List<Map<String, String>> data;

    public List<Map<String, String>> getData() {
        return data;
    }
}
