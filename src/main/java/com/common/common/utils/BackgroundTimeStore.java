package com.common.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * When the app went to the background, by event name; reading gives the time passed since, in ms.
 */
public class BackgroundTimeStore {
    private static final BackgroundTimeStore instance = new BackgroundTimeStore();
    private final Map<String, Long> times = new HashMap<>();

    public static BackgroundTimeStore getInstance() {
        return instance;
    }

    public synchronized void saveTime(String key, long time) {
        times.put(key, time);
    }

    /** Ms since the time saved under key, or null when none was saved. */
    public synchronized Long getTime(String key) {
        Long time = times.get(key);
        return time == null ? null : System.currentTimeMillis() - time;
    }
}
