package com.adv.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the AdVanta ads SDK's manager (no ad service is reached): it keeps the last ecpm
 * the mediated ads told it, by ad type, as its own ads' price reference.
 */
public final class AdsManager {
    private static final AdsManager instance = new AdsManager();
    private final Map<Integer, Double> ecpms = new ConcurrentHashMap<>();

    public static AdsManager getInstance() {
        return instance;
    }

    public void ecpmCallBack(int adzType, double ecpm) {
        ecpms.put(adzType, ecpm);
    }

    public double getEcpm(int adzType) {
        Double ecpm = ecpms.get(adzType);
        return ecpm == null ? 0 : ecpm;
    }
}
