package com.adv.advanta.net.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the AdVanta ad SDK's config manager: it takes the ad ids the app serves locally
 * and keeps each set it is given (initCalls), as the SDK would set up its local ad config.
 */
public final class AdvantaConfigManager {
    public static final List<Set<String>> initCalls = new ArrayList<>();

    private AdvantaConfigManager() {
    }

    public static synchronized void initLocalAdConfig(Set<String> adIds) {
        initCalls.add(new HashSet<>(adIds));
    }
}
