package io.bidmachine.iab.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the BidMachine SDK's telephony check that MraidFeatures calls: whether the device
 * has telephony.
 */
public class TelephonyCapabilities {

    private final Context context;

    public TelephonyCapabilities(Context context) {
        this.context = context;
    }

    public boolean isTelephonyAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
