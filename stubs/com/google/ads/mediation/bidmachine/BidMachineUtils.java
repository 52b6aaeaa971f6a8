package com.google.ads.mediation.bidmachine;

import android.os.Bundle;

/** Stand-in for BidMachine's Google Mobile Ads adapter: reads the server parameters. */
public final class BidMachineUtils {
    private BidMachineUtils() {
    }

    public static String getString(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }
}
