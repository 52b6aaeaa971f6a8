/*
 * getInstance registers one tracker for the application's lifecycle callbacks. The callbacks keep
 * the activities created and not yet destroyed, the current one, and a count of started ones. The
 * count going from 0 to 1 marks the foreground: the flag is set, a session starts and statistics
 * is told. Going back to 0 marks the background.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.common.UserAppHelper;

import java.util.ArrayList;
import java.util.List;

import app.statistics.StatisticHelper;
import session.SessionHelper;

/**
 * Follows the app's activities: the live ones, the current one, and the app going to the
 * foreground and background (reported to statistics).
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    private final List<Activity> activities = new ArrayList<>();
    private Activity current;
    /**
     * Counts the activities between onStart and onStop. When one activity opens another, the new
     * one starts before the old one stops, so the count stays above 0.
     */
    private int started;
    private boolean resumed;

    /**
     * Only the first call registers the tracker; the app passed to any later call is ignored.
     */
    public static synchronized ActivityTracker getInstance(Application app) {
        if (instance == null) {
            instance = new ActivityTracker();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return current;
    }

    public List<Activity> getActivities() {
        // Returns a copy, so callers can't change the tracked list.
        return new ArrayList<>(activities);
    }

    public boolean isResumed() {
        return resumed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        current = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the foreground work runs only on the step from 0 to 1. The first
        // activity takes started from 0 to 1 and reports; the next takes it from 1 to 2 without
        // reporting.
        if (started++ == 0) {
            UserAppHelper.getInstance().setForeground(true);
            SessionHelper.getInstance().startSession();
            StatisticHelper.onAppForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
        resumed = true;
        UserAppHelper.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            UserAppHelper.getInstance().setForeground(false);
            StatisticHelper.onAppBackground(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            // When the current activity is destroyed, the most recently created one still alive
            // becomes current, or null if none is left.
            current = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }
}
