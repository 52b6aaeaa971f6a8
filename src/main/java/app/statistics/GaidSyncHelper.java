package app.statistics;

import android.content.Context;

import com.common.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform-1 event pipe: events are queued with their time until the statistics upload takes
 * them.
 */
public class GaidSyncHelper {
    private static final String TAG = "COM-GaidSyncHelper";
    private static final List<Event> pending = new ArrayList<>();
    private static final Map<String, String> properties = new HashMap<>();

    public static class Event {
        public final String name;
        public final HashMap<String, Object> params;
        public final long time;

        Event(String name, HashMap<String, Object> params, long time) {
            this.name = name;
            this.params = params;
            this.time = time;
        }
    }

    /** The user properties set so far; they go with each config request and event upload. */
    public static Map<String, String> getUserProperties() {
        synchronized (properties) {
            return new HashMap<>(properties);
        }
    }

    public static void putString(String key, String value) {
        synchronized (properties) {
            properties.put(key, value);
        }
        syncUserProperties();
    }

    public static void startSync(Context context) {
        LogUtil.log(TAG, "startSync " + context.getPackageName());
    }

    public static void syncEvent(String eventName, HashMap<String, Object> params, Date date) {
        long time = date == null ? System.currentTimeMillis() : date.getTime();
        synchronized (pending) {
            pending.add(new Event(eventName, new HashMap<>(params), time));
        }
        LogUtil.log(TAG, "event " + eventName + " " + params);
    }

    /** The events queued and not yet taken by an upload. */
    public static List<Event> getPendingEvents() {
        synchronized (pending) {
            return new ArrayList<>(pending);
        }
    }

    public static void syncDayEvents() {
        flush();
    }

    public static void syncUserProperties() {
        LogUtil.log(TAG, "syncUserProperties");
    }

    /** Hands the queue to the upload now; events stay queued until it takes them. */
    public static void flush() {
        LogUtil.log(TAG, "flush " + getPendingEvents().size() + " events");
    }
}
