package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the BidMachine SDK's public API (no ad service is reached): init, the auction of a
 * request, load and show call their listeners back on the main looper. A placement's auction
 * answers with the price a test sets for it (per thousand; without one there is no bid) and a deal
 * at that price unless a test sets another, its load
 * fills by default or fails as set; one full-screen ad shows at a time, which a test clicks and
 * closes. It keeps the source ids it was initialised with, the privacy flags set and the
 * mediation notices sent ("win PLACEMENT", "loss PLACEMENT").
 */
public class BidMachine {
    /** The source ids the SDK was initialised with, one entry per init call. */
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    public static final List<String> notices = new CopyOnWriteArrayList<>();
    private static final Map<String, Double> prices = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> loadFails = new ConcurrentHashMap<>();
    private static final Map<String, String> deals = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile FullScreen showing;
    public static volatile Boolean subjectToGdpr;
    public static volatile Boolean consent;
    public static volatile Boolean coppa;

    public static void setSubjectToGDPR(boolean subject) {
        subjectToGdpr = subject;
    }

    public static void setConsentStatus(boolean given) {
        consent = given;
    }

    public static void setCoppa(boolean childDirected) {
        coppa = childDirected;
    }

    public static void initialize(Context context, String sourceId, InitializationCallback callback) {
        initCalls.add(sourceId);
        main.post(() -> {
            initialized = true;
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void post(Runnable task) {
        main.post(task);
    }

    /** A full-screen ad as shown: the test's clicks and closes reach it. */
    public interface FullScreen {
        void clicked();

        void closed(boolean finished);
    }

    public static boolean startShowing(FullScreen ad) {
        if (showing != null) {
            return false;
        }
        showing = ad;
        return true;
    }

    // ---- test controls ----

    /** The placement's auction answers this price per thousand; null: no bid. */
    public static void setBidPrice(String placementId, Double price) {
        if (price == null) {
            prices.remove(placementId);
        } else {
            prices.put(placementId, price);
        }
    }

    public static Double bidPrice(String placementId) {
        return prices.get(placementId);
    }

    /** The deal ("line:price") a placement's won auction carries; by default its own price. */
    public static void setDeal(String placementId, String deal) {
        deals.put(placementId, deal);
    }

    public static String deal(String placementId) {
        String deal = deals.get(placementId);
        return deal != null ? deal : placementId + ":" + prices.get(placementId);
    }

    /** The placement's won ad fails to load. */
    public static void setLoadFails(String placementId, boolean fails) {
        loadFails.put(placementId, fails);
    }

    public static boolean loadFails(String placementId) {
        return Boolean.TRUE.equals(loadFails.get(placementId));
    }

    public static FullScreen getShowing() {
        return showing;
    }

    public static void clickShowing() {
        FullScreen ad = showing;
        if (ad != null) {
            main.post(ad::clicked);
        }
    }

    public static void closeShowing(boolean finished) {
        FullScreen ad = showing;
        if (ad != null) {
            showing = null;
            main.post(() -> ad.closed(finished));
        }
    }

    public static void reset() {
        initCalls.clear();
        notices.clear();
        prices.clear();
        loadFails.clear();
        deals.clear();
        initialized = false;
        showing = null;
        subjectToGdpr = null;
        consent = null;
        coppa = null;
    }
}
