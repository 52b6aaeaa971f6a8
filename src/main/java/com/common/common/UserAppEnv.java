/*
 * Kept bridge that declares three native calls and forwards its static lookups (environment, main
 * context, assets, library init) to com.common.UserAppEnv. The helper methods pick a path by app
 * type. When UserAppHelper reports "sdk" in any case, they call this object's own native method.
 * Otherwise they call the same native method on the instance from
 * com.common.UserAppEnv.getAppEnv().
 */
package com.common.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

@Keep
public class UserAppEnv {

    static UserAppEnv appJni;
    public static Context appContext;
    public static final String TAG = "COM-UserAppEnv";

    public native Object jniCall(String type, Object data);

    public native boolean sendDataByClient(String onlyKey, String type, String data, int dataType);

    public native String sendAndRecvByClient(String onlyKey, String type, String data, int dataType);


    /**
     * Returns the other class's environment object, not an instance of this class, and holds this
     * class's lock while delegating.
     */
    public static synchronized com.common.UserAppEnv getAppEnv() {
        return com.common.UserAppEnv.getAppEnv();
    }

    public static Context getAppMain() {
        return com.common.UserAppEnv.getAppMain();
    }

    public static AssetManager getAssetManager() {
        return com.common.UserAppEnv.getAssetManager();
    }

    public static void initStaticLibrary(Context context) {
        com.common.UserAppEnv.initStaticLibrary(context);
    }

    public Object jniCallHelper(String type, Object data) {
        return AppType.SDK.equals(UserAppHelper.getAppType()) ? jniCall(type, data) : com.common.UserAppEnv.getAppEnv().jniCall(type, data);
    }

    public Object sendAndRecvByClientHelper(String onlyKey, String type, String data, int dataType) {
        return AppType.SDK.equals(UserAppHelper.getAppType()) ? sendAndRecvByClient(onlyKey, type, data, dataType) : com.common.UserAppEnv.getAppEnv().sendAndRecvByClient(onlyKey, type, data, dataType);
    }

    /**
     * The native boolean result comes back boxed as an Object.
     */
    public Object sendDataByClientHelper(String onlyKey, String type, String data, int dataType) {
        return AppType.SDK.equals(UserAppHelper.getAppType()) ? sendDataByClient(onlyKey, type, data, dataType) : com.common.UserAppEnv.getAppEnv().sendDataByClient(onlyKey, type, data, dataType);
    }
}
