package app.sdk.bridge;

import android.app.Application;

import com.common.common.utils.ActivityTracker;
import com.common.common.utils.LaunchStats;

import app.statistics.FirebaseHelper;
import app.statistics.StatisticHelper;

/**
 * The app-level part of the start: activity tracking, the launch count and statistics; then the
 * device's OAID, the app's shortcuts, push and the in-app upgrade's set-up.
 */
public class AppInitializer {

    public static void init(Application app) {
        ActivityTracker.getInstance(app);
        LaunchStats.getInstance().recordLaunch(app);
        StatisticHelper.init(app);
        MiitBridge.init(app);
        ShortcutBridge.init();
        FirebaseHelper.initFcm();
        InAppUpgradeHelper.init(app);
    }
}
