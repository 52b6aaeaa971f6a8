package com.jh.utils;

import com.applovin.mediation.MaxAd;
import com.jh.bean.MaxPriceBean;

import java.util.Map;

import config.PlatConfig;

/**
 * The price data of a MAX load, and whether a paid impression is reported as a purchase (its
 * revenue reaches the zone's price filter for the platform).
 */
public class MaxPriceCalculator {
    /** The zone platform of AppLovin's own demand and of its exchange. */
    private static final int ADZ_PLAT_APPLOVIN = 760;
    private static final int ADZ_PLAT_EXCHANGE = 805;
    private static final MaxPriceCalculator instance = new MaxPriceCalculator();

    public static MaxPriceCalculator getInstance() {
        return instance;
    }

    /**
     * The platform the ad counts under (the virtual one of a mediated network when known), its
     * zone platform, and the second price: MAX names none, so the zone's configured price stands
     * for both.
     */
    public MaxPriceBean getMaxPriceBean(MaxAd ad, PlatConfig zone, boolean bidding, int platId, int adzPlat, double revenue) {
        int plat = adzPlat != 0 ? adzPlat : getAdzPlatByName(ad == null ? null : ad.getNetworkName());
        double second = 0;
        if (zone != null && !zone.adPlatDistribConfigs.isEmpty()) {
            second = Math.min(revenue, zone.adPlatDistribConfigs.get(0).price);
        }
        return new MaxPriceBean(platId, plat, second, second);
    }

    /** True when no filter is set for the zone platform or the revenue reaches it. */
    public static boolean canReportPurchase(double revenue, int adzPlat, Map<String, Double> priceFilterMap) {
        if (priceFilterMap == null) {
            return true;
        }
        Double floor = priceFilterMap.get(String.valueOf(adzPlat));
        return floor == null || revenue >= floor;
    }

    /** The zone platform of a MAX network name; 0 for a mediated network. */
    public static int getAdzPlatByName(String networkName) {
        if (AdNetworkUtils.isMaxApplovin(networkName)) {
            return ADZ_PLAT_APPLOVIN;
        }
        if (AdNetworkUtils.isMaxApplovinExchange(networkName)) {
            return ADZ_PLAT_EXCHANGE;
        }
        return 0;
    }

    /** The AdMob banner's bottom margin in pixels: it sits on the bottom edge. */
    public static int getAdmobBannerBottomMargin() {
        return 0;
    }

    /** The price a server-side bid counts with in the auction: the platform's share of it (1: the whole). */
    public double getAdRealPrice(double price, double sharePercent) {
        return price * (sharePercent > 0 ? sharePercent : 1);
    }

    /** The price told back to the bidder in its win or loss notice. */
    public double getReceiveBidPrice(double price, double sharePercent) {
        return getAdRealPrice(price, sharePercent);
    }
}
