package com.jh.report;

import com.common.common.UserAppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.statistics.StatisticHelper;

/**
 * The price reports of mediated ads: a bid's price at show (with the price it beat), and a paid
 * impression's value with its creative id, kept under the report pid for the purchase report.
 */
public class AdPriceReporter {
    private static final AdPriceReporter instance = new AdPriceReporter();
    private final Map<String, String> creativeIds = new ConcurrentHashMap<>();

    public static AdPriceReporter getInstance() {
        return instance;
    }

    public void saveBiddingPrice(String pid, double price, double losePrice, String losePlat) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid == null ? "" : pid);
        params.put("price", price);
        params.put("lose_price", losePrice);
        params.put("lose_plat", losePlat == null ? "" : losePlat);
        StatisticHelper.onEvent(UserAppHelper.getApplication(), "ad_bidding_price", params);
    }

    public void reportPrice(String reportPid, String value, String adUnitId, String creativeId) {
        creativeIds.put(reportPid, creativeId == null ? "" : creativeId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", reportPid);
        params.put("value", value);
        params.put("unit", adUnitId);
        params.put("creativeId", creativeId == null ? "" : creativeId);
        StatisticHelper.onEvent(UserAppHelper.getApplication(), "ad_price", params);
    }

    /** The creative id last reported under the report pid, "" for none. */
    public String getCreativeId(String reportPid) {
        String id = reportPid == null ? null : creativeIds.get(reportPid);
        return id == null ? "" : id;
    }
}
