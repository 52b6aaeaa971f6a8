package com.jh.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * How many times each zone platform ("adzId_platId_2") has filled in this run.
 */
public class AdShowCounter {
    private static final AdShowCounter instance = new AdShowCounter();
    private final ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<>();

    public static AdShowCounter getInstance() {
        return instance;
    }

    public double getNumCount(String key) {
        Integer count = counts.get(key);
        return count == null ? 0 : count;
    }

    public void addNumCount(String key) {
        counts.merge(key, 1, Integer::sum);
    }
}
