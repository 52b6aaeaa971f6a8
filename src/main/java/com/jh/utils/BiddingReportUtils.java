package com.jh.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import config.PlatConfig;
import config.VirIdsInfo;

/**
 * The ids a MAX ad is reported under: the mediated network's placement (the child placement) and
 * the virtual ids registered for it under its MAX ad unit.
 */
public class BiddingReportUtils {
    private static final BiddingReportUtils instance = new BiddingReportUtils();
    private final Map<String, VirIdsInfo> virIds = new ConcurrentHashMap<>();

    public static BiddingReportUtils getInstance() {
        return instance;
    }

    /** The placement the network filled from; the MAX ad unit when it names none. */
    public String getMaxBiddingReportPid(String networkName, String networkPlacement, PlatConfig zone, String adUnitId, boolean bidding) {
        return networkPlacement == null || networkPlacement.isEmpty() ? adUnitId : networkPlacement;
    }

    public void putMaxVirIds(String childPlacementId, String adUnitId, VirIdsInfo info) {
        virIds.put(adUnitId + "_" + childPlacementId, info);
    }

    /** The virtual ids of a child placement under the ad unit, or null when none is registered. */
    public VirIdsInfo getMaxVirIdsByUnitid(String childPlacementId, String adUnitId) {
        return virIds.get(adUnitId + "_" + childPlacementId);
    }
}
