package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Stand-in for Play Core's in-app update manager. There is no Play Store here: the version code the
 * store offers is what a test gives ({@link #setStoreVersionCode}); an update is available when it
 * is above the installed one. {@link #queries} counts the store queries.
 */
public class AppUpdateManager {
    private static volatile int storeVersionCode;
    public static volatile int queries;

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** The version code the store offers; 0: the app is not on the store. */
    public static void setStoreVersionCode(int versionCode) {
        storeVersionCode = versionCode;
        queries = 0;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        queries++;
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        int offered = storeVersionCode;
        int availability = offered == 0 ? UpdateAvailability.UNKNOWN
                : offered > installed ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return Tasks.forResult(new AppUpdateInfo(availability, offered));
    }
}
