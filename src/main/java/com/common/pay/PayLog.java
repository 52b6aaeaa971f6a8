package com.common.pay;

import com.common.common.utils.LogUtil;

/**
 * The pay module's debug log.
 */
public class PayLog {
    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
