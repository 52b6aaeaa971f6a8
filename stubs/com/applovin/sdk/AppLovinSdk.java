package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.StandInAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AppLovin SDK and its MAX mediation (no ad service is reached): initialize
 * calls back on the main looper; the MAX ad objects load and show through it. An ad unit fills
 * by default (revenue 0.01, network "APPLOVIN"); a test sets another answer for it (a revenue,
 * network and creative, no fill, an error, or none at all), ends the full-screen ad being shown
 * (watched or closed early) and clicks it.
 */
public final class AppLovinSdk {

    /** How an ad unit answers a load (test setting). */
    public static final class Answer {
        public static final int FILL = 0;
        public static final int NO_FILL = 204;
        public static final int ERROR = -1;
        public static final int NONE = 1;
        public final int kind;
        public final double revenue;
        public final String networkName;
        public final String networkPlacement;
        public final String creativeId;
        /** How long the answer takes, in ms. */
        public final long delay;

        private Answer(int kind, double revenue, String networkName, String networkPlacement, String creativeId, long delay) {
            this.kind = kind;
            this.delay = delay;
            this.revenue = revenue;
            this.networkName = networkName;
            this.networkPlacement = networkPlacement;
            this.creativeId = creativeId;
        }

        public static Answer fill(double revenue, String networkName, String networkPlacement, String creativeId) {
            return new Answer(FILL, revenue, networkName, networkPlacement, creativeId, 0);
        }

        /** This answer, given only after the delay. */
        public Answer after(long delayMs) {
            return new Answer(kind, revenue, networkName, networkPlacement, creativeId, delayMs);
        }

        public static Answer of(int kind) {
            return new Answer(kind, 0, "", "", "", 0);
        }
    }

    /** Told when the SDK is initialised. */
    public interface SdkInitializationListener {
        void onSdkInitialized(Object configuration);
    }

    /** The SDK keys the SDK was initialised with, one entry per initialize call. */
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile String mediationProvider = "";
    private static volatile StandInAd showing;

    private static AppLovinSdk instance;
    private static Context appContext;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider == null ? "" : provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void initialize(String sdkKey, SdkInitializationListener listener) {
        initCalls.add(sdkKey == null ? "" : sdkKey);
        main.post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(sdkKey);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    // ---- for the MAX ad objects ----

    /** The context the SDK was initialised with (its views are made in it). */
    public static Context context() {
        return appContext;
    }

    public static boolean initialized() {
        return initialized;
    }

    public static Answer answer(String adUnitId) {
        Answer answer = answers.get(adUnitId);
        return answer == null ? Answer.fill(0.01, "APPLOVIN", adUnitId, "cr-" + adUnitId) : answer;
    }

    public static void post(Runnable task) {
        main.post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        main.postDelayed(task, delayMs);
    }

    public static void setShowing(StandInAd ad) {
        showing = ad;
    }

    // ---- test controls ----

    public static void setAnswer(String adUnitId, Answer answer) {
        answers.put(adUnitId, answer);
    }

    /** The ad unit of the full-screen ad being shown, or null. */
    public static String getShowing() {
        StandInAd ad = showing;
        return ad == null ? null : ad.getAdUnitId();
    }

    public static void clickShowing() {
        StandInAd ad = showing;
        main.post(ad::click);
    }

    /** The user ends the full-screen ad being shown: watched to the end, or closed early. */
    public static void finishShowing(boolean watched) {
        StandInAd ad = showing;
        showing = null;
        main.post(() -> ad.hide(watched));
    }

    /** A new process: nothing initialised or set. */
    public static void reset() {
        initCalls.clear();
        answers.clear();
        initialized = false;
        mediationProvider = "";
        showing = null;
    }
}
