package com.jh.utils;

import com.common.common.helper.AdsManagerHelper;

import java.util.Arrays;

import config.AdPlatConfig2;
import config.PlatConfig;
import config.VirIdsInfo;

/**
 * The ids a mediated network's fill is reported under: the platform of the ad config that holds
 * the network's placement, in the zone that holds the mediation placement.
 */
public class BiddingReportUtils {
    private static final BiddingReportUtils instance = new BiddingReportUtils();

    public static BiddingReportUtils getInstance() {
        return instance;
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
                info.platformId = child.platId >= 10000 ? child.platId / 100 : child.platId;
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
