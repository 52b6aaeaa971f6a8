package com.jh.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's ad code a zone is being shown for (the zone's own code unless the game named
 * another).
 */
public class AdShowTracker {
    private static final AdShowTracker instance = new AdShowTracker();
    private final Map<String, String> showing = new ConcurrentHashMap<>();

    public static AdShowTracker getInstance() {
        return instance;
    }

    public void setCurrentShowAdsCode(String adzCode, String gameCode) {
        showing.put(adzCode, gameCode);
    }

    public String getCurrentShowAdsCode(String adzCode) {
        String code = showing.get(adzCode);
        return code == null ? adzCode : code;
    }
}
