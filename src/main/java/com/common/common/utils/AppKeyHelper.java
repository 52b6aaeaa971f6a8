package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.common.AppResources;

/**
 * The app's key and version as the framework reports them.
 */
public class AppKeyHelper {
    private static final AppKeyHelper instance = new AppKeyHelper();

    public static AppKeyHelper getInstance() {
        return instance;
    }

    public String getAppKey(Context context) {
        return CommonUtil.getAppKey(AppResources.StringIds.name, context);
    }

    /** The app version a config request was made with. */
    public String getRequestVersion(Context context) {
        return getVersionName(context);
    }

    public String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
