/*
 * Lists four platform ids and implements SDK initialization and privacy updates by delegating to
 * the VungleInitManager singleton, updating privacy only once it reports being initialized.
 */
package com.synovan.adapters;

import android.app.Application;

public class MintegralSdkAdapter extends BasePlatformAdapter {
    public static final int[] PLAT_IDS = new int[]{
            111,
            790,
            195,
            196,
    };

    @Override
    public void updatePrivacyStates() {
        if (VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public void initAdsSdk(Application application, String appId) {
        VungleInitManager.getInstance().initSDK(application, appId, null);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
}
