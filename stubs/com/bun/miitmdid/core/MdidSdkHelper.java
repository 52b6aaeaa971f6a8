package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the MSA device identifier SDK (the device's OAID service). The device here has no
 * such service unless an OAID is given to it ({@link #deviceOaid}); InitSdk reads it and answers the
 * listener on the main looper, as the service answers after it has read the ids.
 */
public final class MdidSdkHelper {
    /** The OAID this device's identifier service holds; null: the device does not support it. */
    public static volatile String deviceOaid;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = deviceOaid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return oaid != null;
            }

            @Override
            public String getOAID() {
                return oaid == null ? "" : oaid;
            }
        }));
        return 0;
    }
}
