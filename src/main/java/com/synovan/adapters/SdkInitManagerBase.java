package com.synovan.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the ad networks' init managers: the network's SDK is initialised once
 * (initPlatforSDK, which ends in OnInitSuccess or OnInitFaile); the listeners that ask meanwhile
 * wait for that outcome, those that ask after a success are answered at once, and after a failure
 * the next ask tries again. The ids come as "first,second,...".
 */
public abstract class SdkInitManagerBase {

    /** Told the outcome of the SDK's init. */
    public interface SdkInitListener {
        void onInitSucceed(Object result);

        void onInitFail(Object error);
    }

    private static final int INIT_NONE = 0;
    private static final int INIT_RUNNING = 1;
    private static final int INIT_DONE = 2;

    protected String TAG = "SdkInitManagerBase ";
    protected String FIRSTID = "";
    protected String SECONDID = "";
    protected String initErrorMsg = "";
    private int initState = INIT_NONE;
    private final List<SdkInitListener> waiting = new ArrayList<>();

    public void initSDK(Context context, String ids, SdkInitListener listener) {
        synchronized (this) {
            if (initState == INIT_DONE) {
                if (listener != null) {
                    listener.onInitSucceed("");
                }
                return;
            }
            if (listener != null) {
                waiting.add(listener);
            }
            if (initState == INIT_RUNNING) {
                return;
            }
            initState = INIT_RUNNING;
            String[] parts = ids == null ? new String[0] : ids.split(",");
            FIRSTID = parts.length > 0 ? parts[0] : "";
            SECONDID = parts.length > 1 ? parts[1] : "";
        }
        log("initSDK " + ids);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> {
            updatePrivacyStates();
            initPlatforSDK(app);
        });
    }

    public synchronized boolean isInit() {
        return initState == INIT_DONE;
    }

    /** Whether the network may be initialised when an ad is first requested (not only at start). */
    public boolean InitAtRequest() {
        return true;
    }

    public void setMediationProvider(String provider) {
    }

    /**
     * Starts the network's SDK: each manager's override ends in OnInitSuccess or OnInitFaile
     * (an override may call this first, which does nothing).
     */
    public void initPlatforSDK(Context context) {
    }

    public void OnInitSuccess(Object result) {
        log("init success");
        for (SdkInitListener listener : takeWaiting(INIT_DONE)) {
            listener.onInitSucceed(result);
        }
    }

    public void OnInitFaile(Object error) {
        log("init fail " + error);
        for (SdkInitListener listener : takeWaiting(INIT_NONE)) {
            listener.onInitFail(error);
        }
    }

    private synchronized List<SdkInitListener> takeWaiting(int state) {
        initState = state;
        List<SdkInitListener> listeners = new ArrayList<>(waiting);
        waiting.clear();
        return listeners;
    }

    /** Whether the GDPR rules (consent by location) apply to this network's init. */
    public boolean isExecuteStableGDPR(Context context) {
        return true;
    }

    /** The union platform ids the network must not be bid for by the server. */
    public int[] getProhibitedAdzPlatId() {
        return new int[0];
    }

    public void updatePrivacyStates() {
    }

    protected void log(String message) {
        LogUtil.LogDByDebug(TAG + message);
    }
}
