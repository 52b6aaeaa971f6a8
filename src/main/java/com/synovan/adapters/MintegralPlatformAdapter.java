/*
 * Reports platform ids 393 and 439, and starts SDK initialization by passing the application and
 * init data to PangleInitManager with no listener.
 */
package com.synovan.adapters;

import android.app.Application;

public class MintegralPlatformAdapter extends BasePlatformAdapter {

    public static final int[] PLAT_IDS = {	393,439 }   ;

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String initData) {
        PangleInitManager.getInstance().initSDK(application,initData,null);
    }
}
