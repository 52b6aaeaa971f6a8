/*
 * Holds the application context for code that has no context of its own, and forwards engine calls
 * to EngineBridge. initStaticLibrary must run before getAppMain or getAssetManager is used.
 */
package com.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.game.EngineBridge;

/**
 * Holds the app context for the framework and reaches the engine's native bridge.
 */
public class UserAppEnv {
    /**
     * Lazily created under the class lock; it carries no state of its own, since its methods only
     * delegate to EngineBridge.
     */
    private static UserAppEnv appEnv;
    private static Context appMain;

    public static synchronized UserAppEnv getAppEnv() {
        if (appEnv == null) {
            appEnv = new UserAppEnv();
        }
        return appEnv;
    }

    public static Context getAppMain() {
        return appMain;
    }

    public static AssetManager getAssetManager() {
        // Throws NullPointerException if called before initStaticLibrary has set the context.
        return appMain.getAssets();
    }

    public static void initStaticLibrary(Context context) {
        // Only the application context is kept, so an activity passed here is not held.
        appMain = context.getApplicationContext();
    }

    public Object jniCall(String type, Object data) {
        return EngineBridge.jniCall(type, data);
    }

    public boolean sendDataByClient(String onlyKey, String type, String data, int dataType) {
        return EngineBridge.sendDataByClient(onlyKey, type, data, dataType);
    }

    public String sendAndRecvByClient(String onlyKey, String type, String data, int dataType) {
        return EngineBridge.sendAndRecvByClient(onlyKey, type, data, dataType);
    }
}
