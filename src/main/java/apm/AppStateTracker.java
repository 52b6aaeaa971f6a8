/*
 * Counts started activities to know whether the app is in the foreground, and, when the APM's
 * big-image report is on, attaches one BigImageDetector layout listener to each resumed activity's
 * decor view. start() registers the shared instance for the application's lifecycle callbacks. The
 * started and stopped callbacks keep the count that isForeground follows, and the watched map
 * stops a detector from being added twice to the same activity.
 */
package apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.common.apm.Apm;

import app.monitor.BigImageDetector;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The APM's view of the app: whether it is in the foreground and since when the APM runs; with the
 * big-image report on, each activity's view tree gets a {@link BigImageDetector}.
 */
public final class AppStateTracker implements Application.ActivityLifecycleCallbacks {
    private static final AppStateTracker instance = new AppStateTracker();

    public volatile boolean isForeground;
    public volatile long startElapsedTime = SystemClock.elapsedRealtime();
    /**
     * Weak keys, so this map does not keep an activity alive; an entry means a detector is already
     * attached to that activity.
     */
    private final Map<Activity, Boolean> watched = Collections.synchronizedMap(new WeakHashMap<>());
    private Application application;
    private int started;

    public static AppStateTracker getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        Application app = (Application) context.getApplicationContext();
        // Calling again with the same application does nothing, so callbacks are not registered
        // twice; a new application first drops the old registration and resets the count and the
        // start time.
        if (application == app) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        started = 0;
        startElapsedTime = SystemClock.elapsedRealtime();
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        isForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!Apm.getOptionConfig().isBigImageReport() || watched.containsKey(activity)) {
            return;
        }
        watched.put(activity, true);
        View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new BigImageDetector(activity.getClass().getName(), activity.getClass().getSimpleName(), decorView));
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero so a stop with no matching start, such as one for an activity started
        // before start() reset the count, cannot go negative; e.g. starts of A and B then a stop
        // of A leave 1, still foreground.
        started = Math.max(0, started - 1);
        isForeground = started > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        watched.remove(activity);
    }
}
