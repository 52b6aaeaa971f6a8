package app.sdk.bridge;

import android.app.Application;

import com.common.common.utils.ActivityTracker;
import com.common.common.utils.LaunchStats;

import app.statistics.StatisticHelper;

/**
 * The app-level part of the start: activity tracking, the launch count, statistics and the
 * in-app upgrade's set-up.
 */
public class AppInitializer {

    public static void init(Application app) {
        ActivityTracker.getInstance(app);
        LaunchStats.getInstance().recordLaunch(app);
        StatisticHelper.init(app);
        InAppUpgradeHelper.init(app);
    }
}
