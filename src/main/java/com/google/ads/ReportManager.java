package com.google.ads;

import com.common.common.UserAppHelper;

import java.util.HashMap;

import app.statistics.StatisticHelper;

/**
 * Reports what the custom events do with an ad of a slot (request, fill, show, click) as
 * statistics events.
 */
public class ReportManager {
    private static final ReportManager instance = new ReportManager();

    public static ReportManager getInstance() {
        return instance;
    }

    public void reportRequestAd(String slotId) {
        report("ad_request", slotId);
    }

    public void reportRequestAdScucess(String slotId) {
        report("ad_request_success", slotId);
    }

    public void reportShowAd(String slotId) {
        report("ad_show", slotId);
    }

    public void reportClickAd(String slotId) {
        report("ad_click", slotId);
    }

    private void report(String event, String slotId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("slotId", slotId);
        StatisticHelper.onEvent(UserAppHelper.getApplication(), event, params);
    }
}
