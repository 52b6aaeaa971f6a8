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


    public static synchronized com.common.UserAppEnv getAppEnv() {
        com.common.UserAppEnv jni = com.common.UserAppEnv.getAppEnv();
        return jni;
    }

    public static Context getAppMain() {
        Context context = com.common.UserAppEnv.getAppMain();
        return context;
    }

    public static AssetManager getAssetManager() {
        return com.common.UserAppEnv.getAssetManager();
    }

    public static void initStaticLibrary(Context context) {
        com.common.UserAppEnv.initStaticLibrary(context);
    }

    public Object jniCallHelper(String str, Object obj) {
        return AppType.SDK.equals(UserAppHelper.getAppType()) ? jniCall(str, obj) : com.common.UserAppEnv.getAppEnv().jniCall(str, obj);
    }

    public Object sendAndRecvByClientHelper(String str, String str2, String str3, int i) {
        return AppType.SDK.equals(UserAppHelper.getAppType()) ? sendAndRecvByClient(str, str2, str3, i) : com.common.UserAppEnv.getAppEnv().sendAndRecvByClient(str, str2, str3, i);
    }

    public Object sendDataByClientHelper(String str, String str2, String str3, int i) {
        return AppType.SDK.equals(UserAppHelper.getAppType()) ? sendDataByClient(str, str2, str3, i) : com.common.UserAppEnv.getAppEnv().sendDataByClient(str, str2, str3, i);
    }
}
