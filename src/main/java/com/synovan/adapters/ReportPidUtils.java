package com.synovan.adapters;

import com.applovin.mediation.MaxAd;
import com.jh.utils.BiddingReportUtils;

import config.PlatConfig;

/** The pid a MAX ad's price is reported under: the mediated network's placement, else the ad unit. */
public final class ReportPidUtils {
    private ReportPidUtils() {
    }

    public static String getReportPid(MaxAd ad, PlatConfig zone, boolean bidding) {
        return BiddingReportUtils.getInstance().getMaxBiddingReportPid(ad.getNetworkName(), ad.getNetworkPlacement(), zone, ad.getAdUnitId(), bidding);
    }
}
