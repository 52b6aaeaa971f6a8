package app.statistics;

import android.content.Context;

import com.android.volley.VolleySingleton;
import com.common.common.statistic2.StatisticsManager2;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskManager;

import app.sdk.bridge.GaidBridge;

/**
 * Statistics set-up at start: the user's sampling ratio is fixed on the first start, the crash
 * reports (APM), Firebase Analytics and the legacy event batches start, and the advertising id is
 * fetched (off the main thread, it blocks).
 */
public class StatisticInitializer {

    public void initialize(Context context) {
        StatisticFilter.getInstance().getUserRatio();
        BuglyHelper.initBugly(context);
        FirebaseHelper.initAnalytics(context);
        FirebaseHelper.checkInstanceId();
        StatisticsManager2.init(context, VolleySingleton.getInstance(context).getRequestQueue(),
                TaskManager.createExecutor("Statistics2"));
        TaskManager.runTask(new NamedTask("gaid") {
            @Override
            protected void execute() {
                GaidBridge.init();
            }
        });
    }
}
