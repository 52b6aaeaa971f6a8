package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Fyber (DT Exchange) SDK's entry (no ad service is reached): init, ad requests
 * and shows answer on the main looper. A spot fills by default; a test sets another answer for a
 * spot (an error code such as NO_FILL), ends (and clicks) the ad being shown. It keeps the app ids
 * it was initialised with and the floor prices requested.
 */
public final class InneractiveAdManager {
    /** Told how the init ended. */
    public interface InitListener {
        void onInitialized(boolean success, String message);
    }

    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    /** The floor prices sent with requests ("SPOT PRICE"). */
    public static final List<String> floors = new CopyOnWriteArrayList<>();
    static final Map<String, InneractiveErrorCode> answers = new ConcurrentHashMap<>();
    static final Handler main = new Handler(Looper.getMainLooper());
    static volatile boolean initialized;
    static volatile InneractiveFullscreenUnitController showing;

    private InneractiveAdManager() {
    }

    public static void reset() {
        initCalls.clear();
        floors.clear();
        answers.clear();
        initialized = false;
        showing = null;
    }

    public static void setAnswer(String spotId, InneractiveErrorCode error) {
        answers.put(spotId, error);
    }

    public static void initialize(Context context, String appId, InitListener listener) {
        initCalls.add(appId);
        main.post(() -> {
            initialized = appId != null && !appId.isEmpty();
            listener.onInitialized(initialized, initialized ? "" : "no app id");
        });
    }

    public static String getShowing() {
        InneractiveFullscreenUnitController ad = showing;
        return ad == null ? null : ad.spot.spotId;
    }

    public static void clickShowing() {
        InneractiveFullscreenUnitController ad = showing;
        if (ad != null) {
            main.post(ad::clicked);
        }
    }

    /** Ends the ad being shown: watched to the end (completed, rewarded) or closed early. */
    public static void finishShowing(boolean watched) {
        InneractiveFullscreenUnitController ad = showing;
        showing = null;
        if (ad != null) {
            main.post(() -> ad.finished(watched));
        }
    }
}
