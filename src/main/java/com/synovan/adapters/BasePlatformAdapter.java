package com.synovan.adapters;

import android.app.Application;

/**
 * Entry of one ad network at app start: the platform ids it serves, and the SDK init the start
 * runs for a configured one (with that platform's ids).
 */
public abstract class BasePlatformAdapter {

    public void initAdsSdk(Application application, String ids) {
    }

    public int[] getPLAT_IDS() {
        return new int[0];
    }

    /** Whether the network is initialised at start without waiting for the ad config. */
    public boolean isFastApp() {
        return false;
    }

    public void updatePrivacyStates() {
    }
}
