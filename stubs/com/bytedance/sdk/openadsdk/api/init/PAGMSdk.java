package com.bytedance.sdk.openadsdk.api.init;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.PAGMInitSuccessModel;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the Pangle SDK's mediation entry (no ad service is reached): init and every ad
 * format's load and show call back on the main looper. A placement fills by default, won by
 * "pangle" at revenue "1.0" (USD per thousand); a test sets another answer (no fill), revenue or
 * winning network for a placement, ends (and clicks) the full-screen ad being shown. It keeps the
 * app ids it was initialised with and the GDPR consent it was given.
 */
public final class PAGMSdk {
    /** How a placement answers a load (test setting). */
    public enum Answer { FILL, NO_FILL }

    /** Told how the init ended. */
    public interface PAGMInitCallback {
        void success(PAGMInitSuccessModel model);

        void fail(PAGErrorModel error);
    }

    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    /** The GDPR consent of the last init (-1 unset). */
    public static volatile int gdprConsent = -1;
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static final Map<String, String> revenues = new ConcurrentHashMap<>();
    private static final Map<String, String> networks = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile FullScreen<?> showing;

    private PAGMSdk() {
    }

    public static void reset() {
        initCalls.clear();
        answers.clear();
        revenues.clear();
        networks.clear();
        initialized = false;
        gdprConsent = -1;
        showing = null;
    }

    public static void setAnswer(String placement, Answer answer) {
        answers.put(placement, answer);
    }

    public static void setRevenue(String placement, String revenue, String network) {
        revenues.put(placement, revenue);
        networks.put(placement, network);
    }

    public static void init(Context context, PAGMConfig config, PAGMInitCallback callback) {
        initCalls.add(config.appId);
        gdprConsent = config.gdprConsent;
        main.post(() -> {
            if (config.appId == null || config.appId.isEmpty()) {
                callback.fail(new PAGErrorModel(4000, "no app id"));
                return;
            }
            initialized = true;
            callback.success(new PAGMInitSuccessModel());
        });
    }

    public static void post(Runnable task) {
        main.post(task);
    }

    /**
     * Loads a placement: the error (not initialised, no fill) or the revenue info of its win, each
     * handed on the main looper.
     */
    public static void load(String placement, Consumer<PAGRevenueInfo> loaded, Consumer<PAGErrorModel> failed) {
        Answer answer = answers.getOrDefault(placement, Answer.FILL);
        main.post(() -> {
            if (!initialized) {
                failed.accept(new PAGErrorModel(4001, "sdk not initialized"));
            } else if (answer == Answer.NO_FILL) {
                failed.accept(new PAGErrorModel(20001, "no fill"));
            } else {
                loaded.accept(new PAGRevenueInfo(new PAGAdEcpmInfo(revenues.getOrDefault(placement, "1.0"),
                        networks.getOrDefault(placement, "pangle"), placement + "_child", placement)));
            }
        });
    }

    /** What a full-screen ad's interaction callback hears (interstitial, rewarded). */
    public interface FullScreenCallback {
        void onAdShowed();

        void onAdShowFailed(PAGErrorModel error);

        void onAdClicked();

        void onAdDismissed();

        void onAdReturnRevenue(PAGAdEcpmInfo info);
    }

    /**
     * A full-screen ad, its revenue and its callback C: shown one at a time, it tells C shown and
     * its revenue, then dismissed when the test ends it.
     */
    public abstract static class FullScreen<C extends FullScreenCallback> {
        public final String placement;
        private final PAGRevenueInfo revenue;
        protected C callback;
        private volatile boolean ready = true;

        protected FullScreen(String placement, PAGRevenueInfo revenue) {
            this.placement = placement;
            this.revenue = revenue;
        }

        public void setAdInteractionCallback(C callback) {
            this.callback = callback;
        }

        public PAGRevenueInfo getPAGRevenueInfo() {
            return revenue;
        }

        public void show(Activity activity) {
            startShow(activity);
        }

        public boolean isReady() {
            return ready;
        }

        protected void startShow(Activity activity) {
            main.post(() -> {
                if (!ready || showing != null) {
                    showFailed(new PAGErrorModel(4002, "not ready"));
                    return;
                }
                ready = false;
                showing = this;
                shown();
            });
        }

        protected void shown() {
            callback.onAdShowed();
            callback.onAdReturnRevenue(revenue.getWinEcpm());
        }

        protected void showFailed(PAGErrorModel error) {
            callback.onAdShowFailed(error);
        }

        protected void clicked() {
            callback.onAdClicked();
        }

        protected void finished(boolean watched) {
            callback.onAdDismissed();
        }
    }

    public static String getShowing() {
        FullScreen<?> ad = showing;
        return ad == null ? null : ad.placement;
    }

    public static void clickShowing() {
        FullScreen<?> ad = showing;
        if (ad != null) {
            main.post(ad::clicked);
        }
    }

    /** Ends the ad being shown: watched to the end (a rewarded one rewards) or closed early. */
    public static void finishShowing(boolean watched) {
        FullScreen<?> ad = showing;
        showing = null;
        if (ad != null) {
            main.post(() -> ad.finished(watched));
        }
    }
}
