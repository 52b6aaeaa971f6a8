package com.common.pay;

import java.util.List;
import java.util.Map;

/**
 * The pay server's orders that were fixed (paid after the store settled them).
 */
public class PayQryFixOrderOut extends NetResultBean {
    private List<Map<String, String>> data;

    public List<Map<String, String>> getData() {
        return data;
    }
}
