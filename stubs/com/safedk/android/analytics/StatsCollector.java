package com.safedk.android.analytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for SafeDK's statistics collector: the one instance (static field e, as the
 * instrumented build names it) keeps the events collected and not yet sent (field f), by key.
 * Here nothing instruments the ad SDKs: a test adds the events.
 */
public final class StatsCollector {
    private static volatile StatsCollector e;
    private final Map<String, Object> f = new ConcurrentHashMap<>();

    private StatsCollector() {
    }

    public static StatsCollector getInstance() {
        if (e == null) {
            synchronized (StatsCollector.class) {
                if (e == null) {
                    e = new StatsCollector();
                }
            }
        }
        return e;
    }

    public void addEvent(String key, Object event) {
        f.put(key, event);
    }

    /** A new process: no collector. */
    public static void reset() {
        e = null;
    }
}
