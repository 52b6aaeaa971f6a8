/*
 * Supplies the platform ids 283, 415 and 416 to the base adapter and starts MolocoInitManager's
 * SDK with the key, passing no listener.
 */
package com.synovan.adapters;

import android.app.Application;

public class SdkInitAdapter extends BasePlatformAdapter {

    public static final int[] PLAT_IDS = new int[]{283, 415, 416};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String skey) {
       MolocoInitManager.getInstance().initSDK(application,skey,null);
    }
}
