/*
 * An Application subclass that stores itself in a static field on creation and then runs the SDK's
 * start-up in a fixed order. Its static helpers (debug flag, logging, toasts, default shared
 * preferences) use either that stored instance or a context the caller passes in.
 */
package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.common.ad.PayManagerTemplate;
import com.common.common.act.v2.ActLifecycleProxy;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.LogUtil;

import app.config.OnlineConfig;
import servicelocator.Providers;
import servicelocator.ServiceLocator;

/**
 * The SDK's Application: runs the start-up and answers the app-wide helpers its callers use.
 */
public class UserApp extends Application {
    private static UserApp app;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be stored first, because isDebugVersion on the next line reads the static
        // instance.
        app = this;
        AppState.debug = isDebugVersion();
        LogUtil.loggingEnabled = AppState.debug;
        com.common.UserAppEnv.initStaticLibrary(this);
        // Providers are registered on the locator before the account login service is looked up
        // from it on the next line.
        Providers.register(ServiceLocator.getInstance());
        ServiceLocator.getInstance().getService(com.common.route.account.AccountLoginProvider.class).init(this);
        UserAppHelper.getInstance().init();
        OnlineConfig.getInstance().refresh();
        PayManagerTemplate.getInstance();
        AdsManagerHelper.getInstance().init(this);
    }

    /**
     * The host activity the game runs in, or null before it is created.
     */
    public Activity getMainAct() {
        return ActLifecycleProxy.getInstance().getHostActivity();
    }

    public static String getAppType() {
        return AppState.appType.name;
    }

    public static boolean isDebugVersion() {
        // Tests the debuggable flag of the application info. Calling this before onCreate has
        // stored the instance throws, because app is still null.
        return (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isShowLog() {
        return LogUtil.isLogEnabled();
    }

    public static void LogD(String tag, String msg) {
        if (isShowLog()) {
            Log.d(tag, msg);
        }
    }

    public static void showToast(String msg) {
        showToast(app, msg);
    }

    public static void showToast(Context context, String msg) {
        // Android only allows a toast to be created on a thread with a looper, normally the main
        // thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getSharePrefParamValue(Context context, String key, String defValue) {
        // Reads from the default shared preferences file, the same file setSharePrefParamValue
        // writes to. If a non-string value is stored under the key, getString throws.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public String getSharePrefParamValue(String key, String defValue) {
        return getSharePrefParamValue(this, key, defValue);
    }

    public void setSharePrefParamValue(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).apply();
    }
}
