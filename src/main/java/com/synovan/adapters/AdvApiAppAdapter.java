package com.synovan.adapters;

import android.app.Application;

/**
 * Platform adapter whose SDK init hands off to ApiOfflineAdsManager after the base init.
 */
public class AdvApiAppAdapter extends BasePlatformAdapter {
    private static String TAG = "AdvApiApp";
    public static final int[] PLAT_IDS = {521};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String ids) {
        super.initAdsSdk(application, ids);
        ApiOfflineAdsManager.getInstance().initPlatforSDK(application);
    }

}
