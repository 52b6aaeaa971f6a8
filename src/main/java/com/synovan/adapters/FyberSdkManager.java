package com.synovan.adapters;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

/**
 * Initialises the Fyber (DT Exchange) SDK once through SdkInitManagerBase, with the app id (the
 * first of the platform's ids).
 */
public class FyberSdkManager extends SdkInitManagerBase {
    private static FyberSdkManager instance;

    private FyberSdkManager() {
        TAG = "FyberSdkManager ";
    }

    public static synchronized FyberSdkManager getInstance() {
        if (instance == null) {
            instance = new FyberSdkManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        InneractiveAdManager.initialize(context, FIRSTID, (success, message) -> {
            if (success) {
                OnInitSuccess("");
            } else {
                initErrorMsg = message;
                OnInitFaile(message);
            }
        });
    }
}
