package com.jh.utils;

import com.common.common.UserAppHelper;

import java.util.HashMap;

import app.statistics.StatisticHelper;

/**
 * Reports the revenue of a shown ad (its price in USD per thousand, where it came from) to the
 * statistics as the event "ad_purchase".
 */
public class AdPurchaseReporter {
    private static final AdPurchaseReporter instance = new AdPurchaseReporter();

    public static AdPurchaseReporter getInstance() {
        return instance;
    }

    /** The revenue of a Pangle mediation fill. */
    public void reportPangleAppPurchase(PurchaseReportData data) {
        HashMap<String, Object> params = data.toParams();
        params.put("mediation", "pangle");
        StatisticHelper.onEvent(UserAppHelper.getApplication(), "ad_purchase", params);
    }

    /** One shown ad's revenue and where it came from. */
    public static class PurchaseReportData {
        private final double ecpm;
        private final int platId;
        private final String adzCode;
        private final String network;
        private String precision = "";
        private String setId = "";
        private String flowGroupId = "";
        private String rotaId = "";
        private double secondPriceMax;
        private double secondPriceBackup;
        private String creativeId = "";

        public PurchaseReportData(double ecpm, int platId, String adzCode, String network) {
            this.ecpm = ecpm;
            this.platId = platId;
            this.adzCode = adzCode;
            this.network = network;
        }

        public void setPrecisionTypeStr(String precision) {
            this.precision = precision;
        }

        public void setRotaMessage(String setId, String flowGroupId, String rotaId) {
            this.setId = setId;
            this.flowGroupId = flowGroupId;
            this.rotaId = rotaId;
        }

        public void setSecond_price_max(double price) {
            secondPriceMax = price;
        }

        public void setSecond_price_backup(double price) {
            secondPriceBackup = price;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId;
        }

        HashMap<String, Object> toParams() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ecpm", ecpm);
            params.put("platId", platId);
            params.put("adzCode", adzCode);
            params.put("network", network);
            params.put("precision", precision);
            params.put("setId", setId);
            params.put("flowGroupId", flowGroupId);
            params.put("rotaId", rotaId);
            params.put("second_price_max", secondPriceMax);
            params.put("second_price_backup", secondPriceBackup);
            params.put("creativeId", creativeId);
            return params;
        }
    }
}
