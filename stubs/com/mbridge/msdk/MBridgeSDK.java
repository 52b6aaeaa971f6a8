package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Mintegral (MBridge) SDK (no ad service is reached): init, load, bid and show
 * call their listeners back on the main looper. A unit fills by default; a test sets another
 * answer for it (no fill, an error, or none at all) and the price of its client-side bid (without
 * one the bid fails), ends the full-screen ad being shown (watched to the end or closed early) and
 * clicks it. It keeps the app ids it was initialised with, the privacy flags set and the bid
 * notices sent.
 */
public class MBridgeSDK {

    /** How a unit answers a load (test setting). */
    public enum Answer { FILL, NO_FILL, ERROR, NONE }

    /** The app ids the SDK was initialised with, one entry per init call. */
    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    /** The bid notices sent ("win UNIT", "loss UNIT CODE"). */
    public static final List<String> notices = new CopyOnWriteArrayList<>();
    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static final Map<String, String> prices = new ConcurrentHashMap<>();
    private static final Map<String, Campaign> campaigns = new ConcurrentHashMap<>();
    /** Where a native campaign's image is by default (the stand-in server answers it). */
    public static final String IMAGE_URL = "https://cdn.mbridge.example/mbridge/creative.png";
    private static final AtomicInteger requests = new AtomicInteger();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile boolean initialized;
    private static volatile Ad showing;
    /** The privacy flags set: consent status (-1 unset) and child-directed. */
    public static volatile int consentStatus = -1;
    public static volatile boolean coppa;

    public void setUserPrivateInfoType(Context context, String key, int value) {
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setCoppaStatus(Context context, boolean childDirected) {
        coppa = childDirected;
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        String appId = config.get("appId");
        initCalls.add(appId);
        main.post(() -> {
            if (appId == null || appId.isEmpty() || config.get("appKey") == null || config.get("appKey").isEmpty()) {
                listener.onInitFail("no app id or key");
                return;
            }
            initialized = true;
            listener.onInitSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void post(Runnable task) {
        main.post(task);
    }

    public static String newRequestId(String unitId) {
        return unitId + "-" + requests.incrementAndGet();
    }

    /**
     * One full-screen ad of a unit (interstitial, video, splash): it loads as the unit's answer
     * says and shows once loaded, one at a time.
     */
    public abstract static class Ad {
        protected final String unitId;
        protected final MBridgeIds ids;
        private volatile boolean ready;
        private volatile String requestId = "";

        protected Ad(String unitId) {
            this.unitId = unitId;
            this.ids = new MBridgeIds(unitId);
        }

        /** Loads the unit's ad; a bid load (token not null) needs the bid's token. */
        protected void startLoad(String token) {
            Answer answer = answer(unitId);
            main.post(() -> {
                if (!initialized) {
                    loadFailed("not initialized");
                } else if (token != null && token.isEmpty()) {
                    loadFailed("no bid token");
                } else if (answer == Answer.FILL) {
                    requestId = newRequestId(unitId);
                    ready = true;
                    loaded();
                } else if (answer == Answer.NO_FILL) {
                    loadFailed("no fill");
                } else if (answer == Answer.ERROR) {
                    loadFailed("internal error");
                }
            });
        }

        protected void startShow() {
            main.post(() -> {
                if (!ready) {
                    showFailed("not ready");
                } else if (showing != null) {
                    showFailed("already showing");
                } else {
                    ready = false;
                    showing = this;
                    shown();
                }
            });
        }

        public boolean isReady() {
            return ready;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getCreativeIdWithUnitId() {
            return requestId + "_" + unitId;
        }

        protected abstract void loaded();

        protected abstract void loadFailed(String message);

        protected abstract void shown();

        protected abstract void showFailed(String message);

        protected abstract void clicked();

        protected abstract void closed(boolean completed);
    }

    // ---- test controls ----

    public static void setAnswer(String unitId, Answer answer) {
        answers.put(unitId, answer);
    }

    public static Answer answer(String unitId) {
        Answer answer = answers.get(unitId);
        return answer == null ? Answer.FILL : answer;
    }

    /** The price (as the SDK gives it, per thousand) a client-side bid on this unit answers. */
    public static void setBidPrice(String unitId, String price) {
        prices.put(unitId, price);
    }

    public static String bidPrice(String unitId) {
        return prices.get(unitId);
    }

    /** The native campaign a unit fills with. */
    public static void setCampaign(String unitId, Campaign campaign) {
        campaigns.put(unitId, campaign);
    }

    public static Campaign campaign(String unitId) {
        Campaign campaign = campaigns.get(unitId);
        return campaign != null ? campaign : new Campaign("App " + unitId, "An app to try", "Install", IMAGE_URL);
    }

    /** The unit whose full-screen ad is being shown, or null. */
    public static String getShowing() {
        Ad ad = showing;
        return ad == null ? null : ad.unitId;
    }

    public static void clickShowing() {
        Ad ad = showing;
        main.post(ad::clicked);
    }

    /** The user ends the ad being shown: watched to the end, or closed early. */
    public static void finishShowing(boolean completed) {
        Ad ad = showing;
        showing = null;
        main.post(() -> ad.closed(completed));
    }

    /** A new process: nothing initialised, loaded, shown or set. */
    public static void reset() {
        initCalls.clear();
        notices.clear();
        answers.clear();
        prices.clear();
        campaigns.clear();
        initialized = false;
        showing = null;
        consentStatus = -1;
        coppa = false;
    }
}
