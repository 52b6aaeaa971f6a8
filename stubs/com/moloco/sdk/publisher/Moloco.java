package com.moloco.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.moloco.sdk.publisher.init.MolocoInitParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the Moloco SDK (no ad service is reached): init, ad creation, load and show call
 * their listeners back on the main looper, the bid token on a thread of its own. An ad unit loads the payload its server bid
 * won and fills by default; a test sets another answer for a unit (no fill). It keeps the app keys
 * it was initialised with; a test ends (and clicks) the full-screen ad being shown.
 */
public final class Moloco {
    /** How a unit answers a load (test setting). */
    public enum Answer { FILL, NO_FILL }

    /** The app keys the SDK was initialised with, one entry per init call. */
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile FullscreenAd showing;

    private Moloco() {
    }

    public static void reset() {
        initCalls.clear();
        answers.clear();
        initialized = false;
        showing = null;
    }

    public static void setAnswer(String unitId, Answer answer) {
        answers.put(unitId, answer);
    }

    public static void initialize(MolocoInitParams params, MolocoInitializationListener listener) {
        initCalls.add(params.appKey);
        appContext = params.context.getApplicationContext();
        main.post(() -> {
            initialized = params.appKey != null && !params.appKey.isEmpty();
            listener.onMolocoInitializationStatus(new MolocoInitStatus(
                    initialized ? Initialization.SUCCESS : Initialization.FAILURE, initialized ? "" : "no app key"));
        });
    }

    /** Answers on a background thread (the caller may wait for it on the main thread). */
    public static void getBidToken(MediationInfo info, Context context, MolocoBidTokenListener listener) {
        new Thread(() -> {
            if (initialized) {
                listener.onBidTokenResult("moloco-token", null);
            } else {
                listener.onBidTokenResult("", MolocoAdError.ErrorType.SDK_INIT_ERROR);
            }
        }, "moloco-token").start();
    }

    public static void createBanner(MediationInfo info, String unitId, String watermark, Function2<Banner, MolocoAdError.AdCreateError, Unit> callback) {
        create(callback, () -> new Banner(appContext, unitId));
    }

    public static void createNativeAd(MediationInfo info, String unitId, String watermark, Function2<NativeAd, MolocoAdError.AdCreateError, Unit> callback) {
        create(callback, () -> new NativeAd(unitId));
    }

    public static void createInterstitial(MediationInfo info, String unitId, String watermark, Function2<InterstitialAd, MolocoAdError.AdCreateError, Unit> callback) {
        create(callback, () -> new InterstitialAd(unitId));
    }

    public static void createRewardedInterstitial(MediationInfo info, String unitId, String watermark, Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit> callback) {
        create(callback, () -> new RewardedInterstitialAd(unitId));
    }

    private interface Maker<T> {
        T make();
    }

    private static <T> void create(Function2<T, MolocoAdError.AdCreateError, Unit> callback, Maker<T> maker) {
        main.post(() -> {
            if (initialized) {
                callback.invoke(maker.make(), null);
            } else {
                callback.invoke(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED);
            }
        });
    }

    private static volatile Context appContext;

    /** Loads a unit's ad from the bid payload, as the unit's answer says. */
    static void load(String unitId, String payload, MolocoAd ad, AdLoad.Listener listener, Runnable onLoaded) {
        Answer answer = answers.getOrDefault(unitId, Answer.FILL);
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (payload == null || payload.isEmpty()) {
                listener.onAdLoadFailed(new MolocoAdError(MolocoAdError.ErrorType.AD_LOAD_FAILED, "no bid payload"));
            } else if (answer == Answer.NO_FILL) {
                listener.onAdLoadFailed(new MolocoAdError(MolocoAdError.ErrorType.AD_LOAD_FAILED, "no fill"));
            } else {
                onLoaded.run();
                listener.onAdLoadSuccess(ad);
            }
        });
    }

    /** The unit of the full-screen ad being shown, or null. */
    public static String getShowing() {
        FullscreenAd ad = showing;
        return ad == null ? null : ad.unitId;
    }

    public static void clickShowing() {
        FullscreenAd ad = showing;
        if (ad != null) {
            main.post(() -> ad.listener.onAdClicked(ad.ad));
        }
    }

    /** Ends the ad being shown: watched to the end (a rewarded one rewards) or closed early. */
    public static void finishShowing(boolean watched) {
        FullscreenAd ad = showing;
        showing = null;
        if (ad != null) {
            main.post(() -> ad.finish(watched));
        }
    }

    /** A full-screen ad (interstitial, rewarded): loads a payload, shows once loaded. */
    abstract static class FullscreenAd {
        final String unitId;
        final MolocoAd ad;
        private volatile boolean loaded;
        AdShowListener listener;

        FullscreenAd(String unitId) {
            this.unitId = unitId;
            this.ad = new MolocoAd(unitId);
        }

        public void load(String payload, AdLoad.Listener listener) {
            Moloco.load(unitId, payload, ad, listener, () -> loaded = true);
        }

        public boolean isLoaded() {
            return loaded;
        }

        void startShow(AdShowListener listener) {
            main.post(() -> {
                if (!loaded || showing != null) {
                    listener.onAdShowFailed(new MolocoAdError(MolocoAdError.ErrorType.AD_SHOW_ERROR, "not ready"));
                    return;
                }
                loaded = false;
                this.listener = listener;
                showing = this;
                listener.onAdShowSuccess(ad);
                shown();
            });
        }

        void shown() {
        }

        void finish(boolean watched) {
            listener.onAdHidden(ad);
        }

        public void destroy() {
            loaded = false;
        }
    }
}
