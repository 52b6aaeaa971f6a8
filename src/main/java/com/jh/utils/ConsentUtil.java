package com.jh.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.common.common.workmanager.TaskManager;

import java.util.concurrent.ExecutorService;

/**
 * The user's consent as the ad SDKs need it, read from the IAB TCF values the consent form stores
 * in the default preferences; and the one worker the ad requests start on.
 */
public class ConsentUtil {
    private static final ConsentUtil instance = new ConsentUtil();
    private final ExecutorService worker = TaskManager.createExecutor("ad-request");

    public static ConsentUtil getInstance() {
        return instance;
    }

    /** Whether GDPR applies to the user (the consent form stored IABTCF_gdprApplies = 1). */
    public boolean isLocationEea(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /** Whether ads may be personalised: GDPR does not apply, or purpose 1 was consented to. */
    public boolean isAllowPersonalAds(Context context) {
        return !isLocationEea(context)
                || PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "").startsWith("1");
    }

    public void startAsyncTask(Runnable task) {
        worker.execute(task);
    }
}
