package com.synovan.adapters;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Initialises Google Mobile Ads once for the AdMob adapters; the adapters that ask before it is
 * done wait for the outcome.
 */
public class AdmobSdkManager extends SdkInitManagerBase {
    private static AdmobSdkManager instance;

    public static synchronized AdmobSdkManager getInstance() {
        if (instance == null) {
            instance = new AdmobSdkManager();
        }
        return instance;
    }

    private AdmobSdkManager() {
        TAG = "AdmobSdkManager ";
    }

    @Override
    public void initPlatforSDK(Context context) {
        MobileAds.initialize(context, status -> OnInitSuccess(""));
    }
}
