package com.synovan.adapters;

import android.app.Application;

/**
 * Platform adapter whose SDK init hands off to ApiOfflineAdsManager after the base init.
 */
public class AdvApiAppAdapter extends BasePlatformAdapter {
    private static String TAG = "AdvApiApp";
    @Override
    public void initAdsSdk(Application application, String isDebug) {
        super.initAdsSdk(application, isDebug);
        ApiOfflineAdsManager.getInstance().initPlatforSDK(application);
    }

}
