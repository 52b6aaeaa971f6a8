package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity Ads SDK (no ad service is reached): init, load and show call their
 * listeners back on the main looper. A placement fills by default; a test sets another answer
 * for it (no fill, an error, or none at all), ends the ad being shown (completed or skipped) and
 * clicks it.
 */
public final class UnityAds {

    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR, TIMEOUT }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    /** How a placement answers a load (test setting). */
    public enum Answer { FILL, NO_FILL, ERROR, NONE }

    /** The game ids the SDK was initialised with, one entry per initialize call. */
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile String showing;
    private static volatile IUnityAdsShowListener showListener;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        initCalls.add(gameId);
        main.post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "no game id");
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        Answer answer = answer(placementId);
        main.post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
            } else if (answer == Answer.FILL) {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            } else if (answer == Answer.NO_FILL) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill");
            } else if (answer == Answer.ERROR) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INTERNAL_ERROR, "internal error");
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        main.post(() -> {
            if (showing != null) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.ALREADY_SHOWING, "already showing");
            } else if (!loaded.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not ready");
            } else {
                showing = placementId;
                showListener = listener;
                listener.onUnityAdsShowStart(placementId);
            }
        });
    }

    // ---- test controls ----

    public static void setAnswer(String placementId, Answer answer) {
        answers.put(placementId, answer);
    }

    public static Answer answer(String placementId) {
        Answer answer = answers.get(placementId);
        return answer == null ? Answer.FILL : answer;
    }

    /** The placement being shown, or null. */
    public static String getShowing() {
        return showing;
    }

    public static void clickShowing() {
        String placement = showing;
        main.post(() -> showListener.onUnityAdsShowClick(placement));
    }

    /** The user ends the ad being shown: watched to the end, or closed early. */
    public static void finishShowing(UnityAdsShowCompletionState state) {
        String placement = showing;
        IUnityAdsShowListener listener = showListener;
        showing = null;
        showListener = null;
        main.post(() -> listener.onUnityAdsShowComplete(placement, state));
    }

    /** A new process: nothing initialised, loaded or set. */
    public static void reset() {
        initCalls.clear();
        answers.clear();
        loaded.clear();
        initialized = false;
        showing = null;
        showListener = null;
    }
}
