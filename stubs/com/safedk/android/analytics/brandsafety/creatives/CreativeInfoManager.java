package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.brandsafety.creatives.discoveries.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for SafeDK's creative-info manager, with the field names the instrumented build gives
 * them: the SDK package of each network (q, by SafeDK's network name) and each SDK's discovery
 * (adNetworkDiscoveries, by package), which holds the creatives it saw. Here nothing instruments
 * the ad SDKs: a test registers the networks and adds the creatives.
 */
public final class CreativeInfoManager {
    private static final Map<String, String> q = new ConcurrentHashMap<>();
    private static final Map<String, Object> adNetworkDiscoveries = new ConcurrentHashMap<>();

    private CreativeInfoManager() {
    }

    public static void registerNetwork(String networkName, String sdkPackage, d discovery) {
        q.put(networkName, sdkPackage);
        adNetworkDiscoveries.put(sdkPackage, discovery);
    }

    /** A new process: no network registered. */
    public static void reset() {
        q.clear();
        adNetworkDiscoveries.clear();
    }
}
