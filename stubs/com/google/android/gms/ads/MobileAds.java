package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Google Mobile Ads (no ad service is reached): init, load and show call their
 * listeners back on the main looper. An ad unit fills by default; a test sets another answer for
 * it (no fill, an error), the value its impressions are paid (micros), or the custom event the
 * unit's mediation hands the request to (class and server parameter, as the AdMob console would).
 * It shows one full-screen ad at a time, which a test clicks and closes.
 */
public class MobileAds {

    /** How a unit answers a load (test setting). */
    public enum Answer { FILL, NO_FILL, ERROR }

    /** One call per initialize. */
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static final Map<String, Long> values = new ConcurrentHashMap<>();
    private static final Map<String, String[]> customEvents = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final AtomicInteger responses = new AtomicInteger();
    private static volatile boolean initialized;
    private static volatile FullScreen showing;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initCalls.add(context.getPackageName());
        main.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /** The audience settings of later requests: no ad service here acts on them, so none is kept. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    static void post(Runnable task) {
        main.post(task);
    }

    static ResponseInfo newResponse(String adUnitId) {
        return new ResponseInfo(adUnitId + "-" + responses.incrementAndGet());
    }

    /** A full-screen ad as shown: the test's clicks and closes reach it. */
    public interface FullScreen {
        void clicked();

        void closed();
    }

    /** Shows a full-screen ad over the activity; false while another is shown. */
    public static boolean startShowing(FullScreen ad) {
        if (showing != null) {
            return false;
        }
        showing = ad;
        return true;
    }

    public static void stopShowing(FullScreen ad) {
        if (showing == ad) {
            showing = null;
        }
    }

    /** The result of a load of a unit with the given answer, as a LoadAdError, or null on fill. */
    static LoadAdError loadError(String adUnitId, AdRequest request) {
        if (!initialized) {
            return new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Mobile Ads SDK not initialized", "com.google.android.gms.ads");
        }
        if (adUnitId == null || adUnitId.isEmpty() || request == null) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request", "com.google.android.gms.ads");
        }
        Answer answer = answer(adUnitId);
        if (answer == Answer.NO_FILL) {
            return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill", "com.google.android.gms.ads");
        }
        if (answer == Answer.ERROR) {
            return new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Internal error", "com.google.android.gms.ads");
        }
        return null;
    }

    // ---- test controls ----

    public static void setAnswer(String adUnitId, Answer answer) {
        answers.put(adUnitId, answer);
    }

    static Answer answer(String adUnitId) {
        Answer answer = answers.get(adUnitId);
        return answer == null ? Answer.FILL : answer;
    }

    /** What one impression of the unit's ads is paid, in micros. */
    public static void setValueMicros(String adUnitId, long micros) {
        values.put(adUnitId, micros);
    }

    static long valueMicros(String adUnitId) {
        Long value = values.get(adUnitId);
        return value == null ? 0 : value;
    }

    /** The unit's mediation hands its requests to this custom event class with this parameter. */
    public static void setCustomEvent(String adUnitId, String className, String serverParameter) {
        customEvents.put(adUnitId, new String[]{className, serverParameter});
    }

    static String[] customEvent(String adUnitId) {
        return customEvents.get(adUnitId);
    }

    /** The full-screen ad being shown, or null. */
    public static FullScreen getShowing() {
        return showing;
    }

    public static void clickShowing() {
        FullScreen ad = showing;
        if (ad != null) {
            main.post(ad::clicked);
        }
    }

    /** The user closes the full-screen ad being shown. */
    public static void closeShowing() {
        FullScreen ad = showing;
        if (ad != null) {
            showing = null;
            main.post(ad::closed);
        }
    }

    public static void reset() {
        initCalls.clear();
        answers.clear();
        values.clear();
        customEvents.clear();
        initialized = false;
        showing = null;
    }

    static Activity activity(Context context) {
        return context instanceof Activity ? (Activity) context : null;
    }
}
