/*
 * Platform adapter that passes SDK init and privacy updates to the UnityInitManager singleton and
 * reports the platform ids it covers.
 */
package com.synovan.adapters;

import android.app.Application;

public class PlatformSdkAdapter extends BasePlatformAdapter{
    @Override
    public void initAdsSdk(Application application, String customInfo) {
        UnityInitManager.getInstance().initSDK(application, customInfo, null);
    }
    
    @Override
    public void updatePrivacyStates() {
        // Privacy updates are pushed only after init has finished; earlier calls do nothing.
        if (UnityInitManager.getInstance().isInit()){
            UnityInitManager.getInstance().updatePrivacyStates();
        }
    }
    /**
     * 平台ID
     */
    public static final int[] PLAT_IDS = new int[]{
            642,
            244,
    };
    
    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
}
