package com.synovan.adapters;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/**
 * Init manager of AppLovin MAX: the MAX adapters ask it at each request; the SDK is initialised
 * once, with the mediation provider the adapters set.
 */
public class MaxSdkManager extends SdkInitManagerBase {
    private static volatile MaxSdkManager instance;
    private String mediationProvider = "max";

    public static MaxSdkManager getInstance() {
        if (instance == null) {
            synchronized (MaxSdkManager.class) {
                if (instance == null) {
                    instance = new MaxSdkManager();
                }
            }
        }
        return instance;
    }

    private MaxSdkManager() {
        TAG = "MaxSdkManager ";
    }

    @Override
    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    @Override
    public void initPlatforSDK(Context context) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.setMediationProvider(mediationProvider);
        sdk.initialize(FIRSTID, configuration -> OnInitSuccess(configuration));
    }
}
