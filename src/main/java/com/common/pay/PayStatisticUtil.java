package com.common.pay;

import com.common.common.utils.ExitHelper;

import java.util.Map;

/**
 * The pay module's statistics events.
 */
public class PayStatisticUtil {
    /** The duration of one phase of an order (action, _duration_ms, result, ...). */
    public static void payPerformanceEvent(Map<String, Object> params) {
        ExitHelper.reportEvent("pay_performance", params);
    }
}
