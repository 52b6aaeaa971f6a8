package com.jh.utils;

import com.common.common.ads.AdapterRegistry;
import com.common.common.helper.AdsManagerHelper;
import config.AdPlatConfig2;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import config.PlatConfig;
import config.VirIdsInfo;

/**
 * The ids a mediated network's fill is reported under: for MAX the network's placement (the child
 * placement) and the virtual ids registered for it under its MAX ad unit; for Pangle the platform of
 * the ad config that holds the network's placement, in the zone that holds the mediation placement.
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

    /** The virtual ids of Pangle's child placement within the zone of its placement jhId; null if none. */
    public VirIdsInfo getPangleVirIdsByUnionId(String childPlacementId, String jhId) {
        if (childPlacementId == null || jhId == null) {
            return null;
        }
        for (PlatConfig zone : AdsManagerHelper.getInstance().getZones()) {
            if (find(zone, jhId) == null) {
                continue;
            }
            AdPlatConfig2 child = find(zone, childPlacementId);
            if (child != null) {
                VirIdsInfo info = new VirIdsInfo();
                info.platformId = AdapterRegistry.baseId(child.platId);
                info.adzPlat = child.platId;
                info.virId = child.adIdVals;
                return info;
            }
        }
        return null;
    }

    private static AdPlatConfig2 find(PlatConfig zone, String placementId) {
        for (AdPlatConfig2 plat : zone.adPlatDistribConfigs) {
            if (Arrays.asList(plat.adIdVals.split(",")).contains(placementId)) {
                return plat;
            }
        }
        return null;
    }
}
