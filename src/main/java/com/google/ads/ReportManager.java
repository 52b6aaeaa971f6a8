/*
 * Turns the ad steps of a slot into statistics events. Each public method picks an event name and
 * hands its arguments to one private report method. That method builds a parameter map and sends
 * it through StatisticHelper with the application from UserAppHelper. The shorter overloads send
 * only the slot id.
 */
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

    /**
     * With a null adUnitId this sends the same event as the one-argument form.
     */
    public void reportRequestAdScucess(String slotId, String adUnitId) {
        report("ad_request_success", slotId, adUnitId, null, null);
    }

    /**
     * The error goes out as the code and message joined by a colon; for example, code 3 with
     * message timeout gives "3:timeout".
     */
    public void reportRequestAdError(String slotId, int code, String msg, String adUnitId) {
        report("ad_request_fail", slotId, adUnitId, null, code + ":" + msg);
    }

    public void reportShowAd(String slotId, String requestId, String adUnitId) {
        report("ad_show", slotId, adUnitId, requestId, null);
    }

    public void reportShowAdAdError(String slotId, int code, String msg, String adUnitId) {
        report("ad_show_fail", slotId, adUnitId, null, code + ":" + msg);
    }

    public void reportClickAd(String slotId, String requestId, String adUnitId) {
        report("ad_click", slotId, adUnitId, requestId, null);
    }

    public void reportCloseAd(String slotId, String adUnitId) {
        report("ad_close", slotId, adUnitId, null, null);
    }

    private void report(String event, String slotId) {
        report(event, slotId, null, null, null);
    }

    /** The ad unit, request id and error go along only when given. */
    private void report(String event, String slotId, String adUnitId, String requestId, String error) {
        // A fresh map is made for each call. slotId is always put, even when null, while the other
        // three keys appear only when non-null, so a bare request event carries a single key.
        HashMap<String, Object> params = new HashMap<>();
        params.put("slotId", slotId);
        if (adUnitId != null) params.put("adUnitId", adUnitId);
        if (requestId != null) params.put("requestId", requestId);
        if (error != null) params.put("error", error);
        StatisticHelper.onEvent(UserAppHelper.getApplication(), event, params);
    }
}
