package app.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserAppHelper;
import com.common.common.net.HostManager;
import com.common.common.utils.LogUtil;
import com.common.common.utils.LogUtils;
import com.common.common.workmanager.TaskManager;
import com.google.gson.Gson;

import app.sdk.bridge.GaidBridge;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The platform-1 event pipe: events are queued with their time and uploaded in batches, with the
 * user properties, to the statistics server ({@link #UPLOAD_PATH} of host "event"). A batch is
 * sent shortly after an event is queued, at once on {@link #flush}, and again after a failure;
 * events leave the queue only when the server has taken them. Events the online filter
 * ({@link NdsEventManager}) names are not queued.
 */
public class GaidSyncHelper {
    private static final String TAG = "COM-GaidSyncHelper";
    static final String UPLOAD_PATH = "/EventServ/upload.do";
    /** The uploads' business name; the network events leave them out. */
    static final String BIZ_NAME = "event";
    private static final int BATCH_SIZE = 100;
    private static final long BATCH_DELAY_MS = 1000L;
    private static final long RETRY_DELAY_MS = 30000L;
    private static final long TIMEOUT_MS = 10000L;
    private static final List<Event> pending = new ArrayList<>();
    private static final Map<String, String> properties = new HashMap<>();
    private static final ScheduledExecutorService scheduler = TaskManager.getScheduledExecutor("event-sync");
    private static Context context;
    private static long uploadStarted;
    private static boolean scheduled;
    private static boolean propertiesChanged;
    private static boolean flushWanted;
    private static boolean recheckPending;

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

    /** Starts the uploads: events queued before this are sent now. */
    public static void startSync(Context ctx) {
        LogUtil.log(TAG, "startSync " + ctx.getPackageName());
        synchronized (pending) {
            context = ctx.getApplicationContext();
        }
        schedule(0);
    }

    public static void syncEvent(String eventName, HashMap<String, Object> params, Date date) {
        if (NdsEventManager.getInstance().isEventFiltered(eventName)) {
            LogUtil.log(TAG, "event " + eventName + " filtered online");
            return;
        }
        long time = date == null ? System.currentTimeMillis() : date.getTime();
        synchronized (pending) {
            pending.add(new Event(eventName, new HashMap<>(params), time));
        }
        LogUtil.log(TAG, "event " + eventName + " " + params);
        schedule(BATCH_DELAY_MS);
    }

    /** An event of the APM or another module, with its fields as they are. */
    public static void onEvent(String eventName, Map<String, Object> params) {
        syncEvent(eventName, params == null ? new HashMap<>() : new HashMap<>(params), null);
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

    /** The user properties go to the server with the next upload, which is sent soon. */
    public static void syncUserProperties() {
        LogUtil.log(TAG, "syncUserProperties");
        synchronized (pending) {
            propertiesChanged = true;
        }
        schedule(BATCH_DELAY_MS);
    }

    /** The advertising id changed: it goes to the server as a user property. */
    public static void sync() {
        String gaid = GaidBridge.getGaid();
        if (!TextUtils.isEmpty(gaid)) {
            putString("gaid", gaid);
        } else {
            syncUserProperties();
        }
    }

    /** Firebase's ids (a JSON object) go to the server as user properties. */
    public static void reportFirebaseInfo(String json) {
        try {
            JSONObject info = new JSONObject(json);
            synchronized (properties) {
                for (java.util.Iterator<String> it = info.keys(); it.hasNext(); ) {
                    String key = it.next();
                    properties.put(key, info.optString(key));
                }
            }
            syncUserProperties();
        } catch (Exception e) {
            LogUtil.log(TAG, "firebase info error: " + e.getMessage());
        }
    }

    /** Sends the queue now. */
    public static void flush() {
        LogUtil.log(TAG, "flush " + getPendingEvents().size() + " events");
        schedule(0);
    }

    private static void schedule(long delayMs) {
        synchronized (pending) {
            if (context == null || scheduled) {
                return;
            }
            scheduled = true;
        }
        scheduler.schedule(GaidSyncHelper::upload, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Sends one batch (and the user properties); the next is scheduled when it is through. */
    private static void upload() {
        final List<Event> batch;
        final boolean withProperties;
        synchronized (pending) {
            scheduled = false;
            // one upload at a time; one whose answer never came is given up after its timeout
            long out = System.currentTimeMillis() - uploadStarted;
            if (out < 2 * TIMEOUT_MS) {
                flushWanted = true;
                if (!recheckPending) {
                    recheckPending = true;
                    scheduler.schedule(() -> {
                        synchronized (pending) {
                            recheckPending = false;
                        }
                        upload();
                    }, 2 * TIMEOUT_MS - out, TimeUnit.MILLISECONDS);
                }
                return;
            }
            if (pending.isEmpty() && !propertiesChanged) {
                return;
            }
            uploadStarted = System.currentTimeMillis();
            withProperties = propertiesChanged;
            propertiesChanged = false;
            batch = new ArrayList<>(pending.subList(0, Math.min(BATCH_SIZE, pending.size())));
        }
        List<Map<String, Object>> events = new ArrayList<>();
        for (Event event : batch) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("event", event.name);
            item.put("time", event.time);
            item.put("params", event.params);
            events.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pkg", context.getPackageName());
        data.put("properties", getUserProperties());
        data.put("events", events);
        String json = new Gson().toJson(data);
        final Map<String, String> form = new HashMap<>();
        form.put("ENCODE_DATA", LogUtils.encode(json));
        form.put("sign", LogUtils.sign(json));
        StringRequest request = new StringRequest(Request.Method.POST,
                HostManager.getInstance().getHost("event") + UPLOAD_PATH,
                response -> done(batch, withProperties, isAccepted(response)),
                error -> done(batch, withProperties, false)) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            public String getBizName() {
                return BIZ_NAME;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy((int) TIMEOUT_MS, 0, 1f));
        VolleySingleton.getInstance(UserAppHelper.getApplication()).addToRequestQueue(request);
    }

    private static boolean isAccepted(String response) {
        try {
            return "0000".equals(new JSONObject(response).optString("code"));
        } catch (Exception e) {
            return false;
        }
    }

    private static void done(List<Event> batch, boolean withProperties, boolean accepted) {
        LogUtil.log(TAG, "upload of " + batch.size() + " events " + (accepted ? "taken" : "failed"));
        boolean more;
        boolean now;
        synchronized (pending) {
            uploadStarted = 0;
            if (accepted) {
                pending.removeAll(batch);
            } else {
                propertiesChanged |= withProperties;
            }
            more = !pending.isEmpty() || propertiesChanged;
            // a flush asked for while this one was out goes now
            now = accepted || flushWanted;
            flushWanted = false;
        }
        if (more) {
            schedule(now ? 0 : RETRY_DELAY_MS);
        }
    }
}
