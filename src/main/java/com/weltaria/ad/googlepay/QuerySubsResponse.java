package com.weltaria.ad.googlepay;

import com.common.pay.NetResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's status of each subscription asked about.
 */
public class QuerySubsResponse extends NetResultBean {
    private List<SubsStatus> data;

    public List<SubsStatus> getData() {
        return data == null ? new ArrayList<>() : data;
    }

    /** One subscription: its status (1 active) and when it ends. */
    public static class SubsStatus {
        private String productId;
        private int status;
        private String expiresDate;

        public String getProductId() {
            return productId;
        }

        public int getStatus() {
            return status;
        }

        public String getExpiresDate() {
            return expiresDate;
        }
    }
}
