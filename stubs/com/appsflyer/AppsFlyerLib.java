package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK (its service cannot be reached here). It keeps what it is given:
 * the dev key, the customer id, the settings and each event logged (in {@link #getLoggedEvents});
 * {@code start} and {@code logEvent} answer on the main looper: success once it was initialised
 * with a dev key (and, when told to wait for one, once the customer id is set), else an error.
 * The AppsFlyer id is made once and kept in the app's storage.
 */
public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> loggedEvents = new ArrayList<>();
    private final Map<String, Object> settings = new HashMap<>();
    private final List<Runnable> waitingForCustomerId = new ArrayList<>();
    private String devKey;
    private String customerUserId;
    private boolean waitForCustomerUserId;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        settings.put("conversionListener", listener);
        return this;
    }

    public synchronized void start(Context context, String key, AppsFlyerRequestListener listener) {
        if (key != null) {
            devKey = key;
        }
        Runnable answer = () -> {
            synchronized (this) {
                started = devKey != null && !devKey.isEmpty();
            }
            Log.d(TAG, "start " + (started ? "ok" : "no dev key"));
            if (listener != null) {
                main.post(() -> {
                    if (started) {
                        listener.onSuccess();
                    } else {
                        listener.onError(41, "No dev key");
                    }
                });
            }
        };
        if (waitForCustomerUserId && customerUserId == null) {
            waitingForCustomerId.add(answer);
        } else {
            answer.run();
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values, AppsFlyerRequestListener listener) {
        boolean ok;
        synchronized (this) {
            ok = started;
            if (ok) {
                loggedEvents.add(eventName + " " + (values == null ? "{}" : new java.util.TreeMap<>(values)));
            }
        }
        Log.d(TAG, "logEvent " + eventName + " " + values + (ok ? "" : " (not started)"));
        if (listener != null) {
            main.post(() -> {
                if (ok) {
                    listener.onSuccess();
                } else {
                    listener.onError(40, "SDK not started");
                }
            });
        }
    }

    /** Each event logged since start, as "name {sorted params}". */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        List<Runnable> waiting;
        synchronized (this) {
            customerUserId = id;
            waiting = new ArrayList<>(waitingForCustomerId);
            waitingForCustomerId.clear();
        }
        for (Runnable answer : waiting) {
            answer.run();
        }
    }

    /**
     * Only sets the customer id here; the AppsFlyer SDK's method also sends a launch event with
     * it.
     */
    public void setCustomerIdAndLogSession(String id, Context context) {
        setCustomerUserId(id);
    }

    public synchronized String getCustomerUserId() {
        return customerUserId;
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    /**
     * Each setting is only stored in this map and changes no event or id; in the AppsFlyer SDK
     * these settings change what is collected and where requests go.
     */
    private synchronized void set(String name, Object value) {
        settings.put(name, value);
    }

    public void setCollectIMEI(boolean collect) {
        set("collectIMEI", collect);
    }

    public void setCollectAndroidID(boolean collect) {
        set("collectAndroidID", collect);
    }

    public void setCollectOaid(boolean collect) {
        set("collectOaid", collect);
    }

    public void setImeiData(String imei) {
        set("imei", imei);
    }

    public void setAndroidIdData(String androidId) {
        set("androidId", androidId);
    }

    public void setHost(String prefix, String host) {
        set("host", prefix + host);
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        set("logLevel", level);
    }

    public void setDebugLog(boolean debug) {
        set("debugLog", debug);
    }

    public void updateServerUninstallToken(Context context, String token) {
        set("uninstallToken", token);
    }

    public void enableTCFDataCollection(boolean enable) {
        set("tcfDataCollection", enable);
    }

    public void setConsentData(AppsFlyerConsent consent) {
        set("consent", consent);
    }
}
