package app.statistics;

import android.content.Context;

/**
 * Statistics set-up at start: the user's sampling ratio is fixed on the first start, and the
 * crash reports (APM) start.
 */
public class StatisticInitializer {

    public void initialize(Context context) {
        StatisticFilter.getInstance().getUserRatio();
        BuglyHelper.initBugly(context);
    }
}
