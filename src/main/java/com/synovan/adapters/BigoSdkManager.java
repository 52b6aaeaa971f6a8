package com.synovan.adapters;

import android.content.Context;

import sg.bigo.ads.BigoAdSdk;

/**
 * Initialises the Bigo Ads SDK once through SdkInitManagerBase, with the app id (the first of the
 * platform's ids).
 */
public class BigoSdkManager extends SdkInitManagerBase {
    private static BigoSdkManager instance;

    private BigoSdkManager() {
        TAG = "BigoSdkManager ";
    }

    public static synchronized BigoSdkManager getInstance() {
        if (instance == null) {
            instance = new BigoSdkManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        BigoAdSdk.initialize(context, FIRSTID, () -> OnInitSuccess(""));
    }
}
