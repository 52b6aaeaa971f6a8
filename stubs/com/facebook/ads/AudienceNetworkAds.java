package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Meta Audience Network's entry (no ad service is reached): init answers on the main
 * looper and counts its calls; a test sets a placement to not fill; the full-screen ad being shown
 * is ended (and clicked) by the test.
 */
public final class AudienceNetworkAds {
    /** Told how the init ended. */
    public interface InitListener {
        void onInitialized(boolean success, String message);
    }

    public static final AtomicInteger initCalls = new AtomicInteger();
    static final Map<String, Boolean> noFill = new ConcurrentHashMap<>();
    static final Handler main = new Handler(Looper.getMainLooper());
    static volatile boolean initialized;
    static volatile RewardedVideoAd showing;

    private AudienceNetworkAds() {
    }

    public static void reset() {
        initCalls.set(0);
        noFill.clear();
        initialized = false;
        showing = null;
    }

    public static void setNoFill(String placementId) {
        noFill.put(placementId, true);
    }

    public static void initialize(Context context, InitListener listener) {
        initCalls.incrementAndGet();
        main.post(() -> {
            initialized = true;
            listener.onInitialized(true, "");
        });
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static String getShowing() {
        RewardedVideoAd ad = showing;
        return ad == null ? null : ad.getPlacementId();
    }

    public static void clickShowing() {
        RewardedVideoAd ad = showing;
        if (ad != null) {
            main.post(ad::clicked);
        }
    }

    /** Ends the video being shown: watched to the end (completed) or closed early. */
    public static void finishShowing(boolean watched) {
        RewardedVideoAd ad = showing;
        showing = null;
        if (ad != null) {
            main.post(() -> ad.finished(watched));
        }
    }
}
