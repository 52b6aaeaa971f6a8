/*
 * Registers the BidMachine platform under plat id 870 and forwards app-level init and privacy
 * updates to BidmachineInitManager.
 */
package com.synovan.adapters;

import android.app.Application;

public class BidmachineSdkEntry extends BasePlatformAdapter {
    public static final int[] PLAT_IDS = {870};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public boolean isFastApp() {
        return true;
    }

    @Override
    public void initAdsSdk(Application application, String jhAppID) {
        BidmachineInitManager.getInstance().initSDK(application, jhAppID, null);
    }

    @Override
    public void updatePrivacyStates() {
        // Privacy changes are forwarded only after init; an update that comes earlier is skipped
        // here.
        if (BidmachineInitManager.getInstance().isInit()) {
            BidmachineInitManager.getInstance().updatePrivacyStates();
        }
    }

}
