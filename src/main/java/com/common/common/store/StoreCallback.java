package com.common.common.store;

import android.content.Context;

/**
 * What the store asks of the app: its context, the debug flag and a log.
 */
public interface StoreCallback {
    Context getContext();

    boolean isDebug();

    void log(String tag, String msg);
}
