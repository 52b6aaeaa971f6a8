package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Amazon Publisher Services (no bid service is reached): registration with the app
 * key, and the bids and creatives of the stand-in's requests, answered on the main looper. A slot
 * bids by default (price point "p1000"); a test sets another price point for it or no bid, ends
 * the interstitial being shown and clicks it.
 */
public final class AdRegistration {
    /** The app keys registered, one entry per getInstance call. */
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    private static final Map<String, String> bids = new ConcurrentHashMap<>();
    private static final String NO_BID = "";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile String appKey;
    private static volatile DTBAdInterstitial showing;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String key, Context context) {
        initCalls.add(key);
        appKey = key;
        return new AdRegistration();
    }

    public static boolean isInitialized() {
        return appKey != null && !appKey.isEmpty();
    }

    static void post(Runnable task) {
        main.post(task);
    }

    /** The price point the slot bids with; null for no bid. */
    static String bid(String slotId) {
        String bid = bids.get(slotId);
        if (bid == null) {
            return "p1000";
        }
        return NO_BID.equals(bid) ? null : bid;
    }

    static void setShowing(DTBAdInterstitial ad) {
        showing = ad;
    }

    // ---- test controls ----

    /** The slot's bid: a price point, or null for no bid. */
    public static void setBid(String slotId, String pricePoint) {
        bids.put(slotId, pricePoint == null ? NO_BID : pricePoint);
    }

    public static boolean isShowing() {
        return showing != null;
    }

    public static void clickShowing() {
        DTBAdInterstitial ad = showing;
        main.post(ad::leave);
    }

    public static void closeShowing() {
        DTBAdInterstitial ad = showing;
        showing = null;
        main.post(ad::close);
    }

    /** A new process: nothing registered or set. */
    public static void reset() {
        initCalls.clear();
        bids.clear();
        appKey = null;
        showing = null;
    }
}
