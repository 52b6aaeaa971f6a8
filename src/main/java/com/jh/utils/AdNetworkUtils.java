package com.jh.utils;

/**
 * The network names a MAX ad reports: AppLovin's own demand and its exchange, which count as the
 * main platform's.
 */
public final class AdNetworkUtils {
    private AdNetworkUtils() {
    }

    public static boolean isMaxApplovin(String networkName) {
        return "AppLovin".equalsIgnoreCase(networkName);
    }

    public static boolean isMaxApplovinExchange(String networkName) {
        return "AppLovin Exchange".equalsIgnoreCase(networkName) || "APPLOVIN_EXCHANGE".equalsIgnoreCase(networkName);
    }

    public static boolean isMaxMainNetWorkName(String networkName) {
        return isMaxApplovin(networkName) || isMaxApplovinExchange(networkName);
    }
}
