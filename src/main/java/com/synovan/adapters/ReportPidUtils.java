package com.synovan.adapters;

import com.applovin.mediation.MaxAd;

import config.PlatConfig;

/** The pid a MAX ad's price is reported under: the mediated network's placement, else the ad unit. */
public final class ReportPidUtils {
    private ReportPidUtils() {
    }

    public static String getReportPid(MaxAd ad, PlatConfig zone, boolean bidding) {
        String placement = ad.getNetworkPlacement();
        return placement == null || placement.isEmpty() ? ad.getAdUnitId() : placement;
    }
}
