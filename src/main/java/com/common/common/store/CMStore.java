package com.common.common.store;

import android.content.Context;

/**
 * The framework's store, set up at start with the app's callback.
 */
public class CMStore {
    private static StoreCallback callback;

    public static void init(Context context, StoreCallback storeCallback) {
        callback = storeCallback;
        if (callback.isDebug()) {
            callback.log("COM-CMStore", "init " + context.getPackageName());
        }
    }

}
