package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import app.config.OnlineConfig;

/**
 * Sizes of the app's cache and what the app keeps about its install.
 */
public class CacheHelper {
    private static final CacheHelper instance = new CacheHelper();
    private static final String KEY_INSTALL_VERSION = "COM-install-version";

    public static CacheHelper getInstance() {
        return instance;
    }

    /** Bytes in the app's cache folder. */
    public long getCacheSize(Context context) {
        return sizeOf(context.getCacheDir());
    }

    /** Size of a file or folder in KB. */
    public int getFileSize(Context context, File file) {
        return (int) (sizeOf(file) / 1024);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public long getInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /** The version code of the first run, kept from then on. */
    public int getInstallVersion(Context context) {
        int version = SharedPreferencesUtil.getInstance().getInt(context, KEY_INSTALL_VERSION, -1);
        if (version == -1) {
            version = getVersionCode(context);
            SharedPreferencesUtil.getInstance().setInt(context, KEY_INSTALL_VERSION, version);
        }
        return version;
    }

    /** Whether online params are held from a fetch. */
    public boolean isConfigCached(Context context) {
        return OnlineConfig.getInstance().isReady();
    }

    /** Whether this version has run before. */
    public boolean isUpdateCached(Context context) {
        return !CommonUtil.isVersionChanged(context);
    }
}
