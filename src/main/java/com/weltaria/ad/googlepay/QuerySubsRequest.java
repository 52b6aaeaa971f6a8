/*
 * Request body of the subscription status query, filled field by field through setters. No field
 * has a getter, so nothing in this class reads the values back, and any string left unset stays
 * null.
 */
package com.weltaria.ad.googlepay;

import java.util.List;

/**
 * The subscription status query: the app, the device and the subscriptions asked about.
 */
public class QuerySubsRequest {
    private String pkg;
    /**
     * Each QueryItem names one subscription by productId; the list reference is stored as given,
     * so later changes to the caller's list show up here.
     */
    private List<QueryItem> spList;
    private String dbtId;
    private String gameId;
    private String appVer;
    private String chnl;
    private String model;
    private String osVer;
    private String deviceId;
    /**
     * This is a primitive, so it is 0 when setInstVer is never called.
     */
    private int instVer;

    /** One subscription asked about. */
    public static class QueryItem {
        private String productId;

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSpList(List<QueryItem> spList) {
        this.spList = spList;
    }

    public void setDbtId(String dbtId) {
        this.dbtId = dbtId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstVer(int instVer) {
        this.instVer = instVer;
    }
}
