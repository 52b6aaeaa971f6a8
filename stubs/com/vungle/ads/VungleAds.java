package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Vungle SDK (com.vungle.ads; no ad service is reached): init, load and play
 * call their listeners back on the main looper, the bidding token comes from a worker thread as
 * an SDK's does. A placement fills by default; a test sets another answer for it (no fill, an
 * error, or none at all), ends the full-screen ad being shown (watched to the end or closed early)
 * and clicks it. It keeps the app ids it was initialised with.
 */
public final class VungleAds {

    /** How a placement answers a load (test setting). */
    public enum Answer { FILL, NO_FILL, ERROR, NONE }

    /** The app ids the SDK was initialised with, one entry per init call. */
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    /** The loads asked, "PLACEMENT" or, with a bid's ad markup, "PLACEMENT MARKUP". */
    public static final List<String> loads = new CopyOnWriteArrayList<>();
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final AtomicInteger serial = new AtomicInteger();
    private static volatile boolean initialized;
    private static volatile BaseAd showing;

    private VungleAds() {
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        initCalls.add(appId);
        main.post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onError(new VungleError(VungleError.INVALID_APP_ID, "no app id"));
                return;
            }
            initialized = true;
            listener.onSuccess();
        });
    }

    public static void getBiddingToken(Context context, BidTokenCallback callback) {
        new Thread(() -> {
            if (!initialized) {
                callback.onBidTokenError("not initialized");
            } else {
                callback.onBidTokenCollected("token-" + serial.incrementAndGet());
            }
        }, "vungle-token").start();
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void post(Runnable task) {
        main.post(task);
    }

    static String newCreativeId(String placementId) {
        return placementId + "-creative-" + serial.incrementAndGet();
    }

    /** Starts playing the ad unless another is being shown; false if one is. */
    static synchronized boolean startShowing(BaseAd ad) {
        if (showing != null) {
            return false;
        }
        showing = ad;
        return true;
    }

    // ---- test controls ----

    public static void setAnswer(String placementId, Answer answer) {
        answers.put(placementId, answer);
    }

    static Answer answer(String placementId) {
        Answer answer = answers.get(placementId);
        return answer == null ? Answer.FILL : answer;
    }

    /** The placement whose full-screen ad is being shown, or null. */
    public static String getShowing() {
        BaseAd ad = showing;
        return ad == null ? null : ad.getPlacementId();
    }

    public static void clickShowing() {
        BaseAd ad = showing;
        main.post(ad::clicked);
    }

    /** The user ends the ad being shown: watched to the end, or closed early. */
    public static void finishShowing(boolean completed) {
        BaseAd ad;
        synchronized (VungleAds.class) {
            ad = showing;
            showing = null;
        }
        main.post(() -> ad.ended(completed));
    }

    /** A new process: nothing initialised, shown or set. */
    public static void reset() {
        initCalls.clear();
        loads.clear();
        answers.clear();
        initialized = false;
        showing = null;
        VunglePrivacySettings.gdprConsent = null;
        VunglePrivacySettings.coppa = null;
    }
}
