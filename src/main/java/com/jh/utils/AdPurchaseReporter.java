/*
 * Builds the parameter map of a purchase event and sends it through the statistics helper. Callers
 * create a PurchaseReportData with revenue, platform, zone and network, add optional fields
 * through its setters, then pass it to one of the two report methods. Only the MAX method checks a
 * caller-given flag.
 */
package com.jh.utils;

import com.common.common.UserAppHelper;

import java.util.HashMap;

import app.statistics.StatisticHelper;

/**
 * The purchase report of a paid impression ("ad_purchase"): its revenue, platform, zone, network,
 * creative ids and the rotation it was shown in; a MAX one is sent when the price filter lets it
 * through.
 */
public class AdPurchaseReporter {
    private static final AdPurchaseReporter instance = new AdPurchaseReporter();

    public static AdPurchaseReporter getInstance() {
        return instance;
    }

    /** The revenue of a Pangle mediation fill. */
    public void reportPangleAppPurchase(PurchaseReportData data) {
        // Copies the map so the added mediation tag stays out of the caller's data, which can then
        // be reused.
        HashMap<String, Object> params = new HashMap<>(data.params);
        params.put("mediation", "pangle");
        StatisticHelper.onEvent(UserAppHelper.getApplication(), "ad_purchase", params);
    }

    public void reportMaxAppPurchase(PurchaseReportData data, boolean canReport) {
        // Nothing is sent when the caller's flag is false or no data was built.
        if (!canReport || data == null) {
            return;
        }
        StatisticHelper.onEvent(UserAppHelper.getApplication(), "ad_purchase", data.params);
    }

    public static class PurchaseReportData {
        /**
         * Every setter writes into this one map under a fixed key. Setting a key twice keeps the
         * last value, and optional keys never set are absent from the event.
         */
        final HashMap<String, Object> params = new HashMap<>();

        public PurchaseReportData(double revenue, int platId, String adzCode, String networkName) {
            params.put("revenue", revenue);
            params.put("platId", platId);
            params.put("adzCode", adzCode);
            // A null network becomes "" while a null zone code is kept as is.
            params.put("network", networkName == null ? "" : networkName);
        }

        public void setPrecisionTypeStr(String precision) {
            params.put("precision", precision);
        }

        public void setCreativeId(String creativeId) {
            params.put("creativeId", creativeId);
        }

        public void setCreativeIdPrimary(String creativeId) {
            params.put("creativeIdPrimary", creativeId);
        }

        public void setCreativeIdSdk(String creativeId) {
            params.put("creativeIdSdk", creativeId);
        }

        public void setRotaMessage(String setId, String flowGroupId, String rotaId) {
            params.put("setId", setId);
            params.put("flowGroupId", flowGroupId);
            params.put("rotaId", rotaId);
        }

        public void setSecond_price_max(double price) {
            params.put("second_price_max", price);
        }

        public void setSecond_price_backup(double price) {
            params.put("second_price_backup", price);
        }

        public void setJhAdzCode(String adzCode) {
            params.put("jhAdzCode", adzCode);
        }

        public void setShowType(int showType) {
            params.put("showType", showType);
        }

        /**
         * Returns the live map, not a copy, so edits through it change what is reported.
         */
        public HashMap<String, Object> getParams() {
            return params;
        }
    }
}
