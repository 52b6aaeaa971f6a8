/*
 * Builds the SDK's Volley request queues and the shared state they all use. newRequestQueue wires
 * a HurlStack whose URL rewriter is rewriteUrl inside a WatchedNetwork. On each request,
 * WatchedNetwork first asks the registered intercepter whether the request may go. It then runs
 * the request on the wrapped network and reports success or failure to both RequestStatusRecord
 * and the intercepter. The singleton owns one such queue. Static fields hold the intercepter, the
 * encryption data and per-request UUIDs, so they are shared by every queue, including ones made
 * outside the singleton.
 */
package com.android.volley;

import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The SDK's request queue on Volley, and what all its queues share: the registered
 * {@link RequestIntercepter}, the framework encryption data, each request's UUID and bizName
 * (the {@code getBizName()} its callers declare), and the server setting: a URL whose host ends
 * in ".example" goes to the base URL in the system property {@link #SERVER_PROPERTY}, and is
 * refused while that is unset.
 */
public class VolleySingleton {
    public static final String SERVER_PROPERTY = "sdk.server.url";
    private static final String PLACEHOLDER_DOMAIN = ".example";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile VolleySingleton instance;
    private static volatile RequestIntercepter intercepter;
    /**
     * Weak keys let a request's UUID entry disappear once the request itself is no longer
     * reachable.
     */
    private static final Map<Request<?>, String> requestIds = Collections.synchronizedMap(new WeakHashMap<>());
    private static String appId = "";
    private static String appKey = "";
    private static String publicKey = "";

    private final PriorityRequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = newRequestQueue(context, new RequestQueueConfig());
    }

    public static VolleySingleton getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleySingleton.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // never holds on to an activity.
                    instance = new VolleySingleton(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /** A started queue of its own, with the shared server setting and intercepter. */
    public static PriorityRequestQueue newRequestQueue(Context context, RequestQueueConfig config) {
        // With Volley's HurlStack, a rewriter that returns null makes the request fail with an
        // IOException, which is how an unset server property refuses ".example" URLs.
        WatchedNetwork network = new WatchedNetwork(new BasicNetwork(new HurlStack(VolleySingleton::rewriteUrl)));
        PriorityRequestQueue queue = new PriorityRequestQueue(
                new DiskBasedCache(new File(context.getCacheDir(), "volley")), network, config.getThreadPoolSize());
        // start launches the queue's cache and network dispatcher threads; without it added
        // requests are never run.
        queue.start();
        return queue;
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static synchronized void initEncryptionData(String id, String key, String pubKey) {
        appId = id;
        appKey = key;
        publicKey = pubKey;
    }

    /** The request's UUID, the same for the request's whole life. */
    public static String getRequestUUID(Request<?> request) {
        // Locking the map makes the get-then-put one step, so two threads asking at once get the
        // same UUID.
        synchronized (requestIds) {
            String id = requestIds.get(request);
            if (id == null) {
                id = UUID.randomUUID().toString();
                requestIds.put(request, id);
            }
            return id;
        }
    }

    /** The request's own {@code getBizName()}, or "" where it declares none. */
    static String getBizName(Request<?> request) {
        try {
            // getMethod only finds public methods (own or inherited), so a non-public getBizName
            // is treated as missing and yields "".
            Method method = request.getClass().getMethod("getBizName");
            method.setAccessible(true);
            Object name = method.invoke(request);
            return name == null ? "" : name.toString();
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    public static String rewriteUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || !host.endsWith(PLACEHOLDER_DOMAIN)) {
            return url;
        }
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            return null;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/?#]*", base);
    }

    /** Runs each request on the network and tells the intercepter; refuses what it refuses. */
    static final class WatchedNetwork implements Network {
        private final Network network;
        /**
         * Starts at background priority until PriorityRequestQueue.setThreadPriority changes it;
         * the value is applied on each request's dispatcher thread.
         */
        volatile int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;

        WatchedNetwork(Network network) {
            this.network = network;
        }

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            Process.setThreadPriority(threadPriority);
            // The intercepter is read once, so one request's checks and reports all go to the same
            // watcher even if another is registered meanwhile.
            RequestIntercepter watcher = intercepter;
            String url = request.getUrl();
            String bizName = getBizName(request);
            // Both refusal checks run before networkOnStart and before timing starts. A refused
            // request therefore gets no start or end callback and leaves no RequestStatusRecord
            // entry.
            if (watcher != null && !watcher.isNetworkReachable()) {
                throw new NoConnectionError();
            }
            if (watcher != null && watcher.isRequestOnIntercept(url, bizName)) {
                throw new VolleyError("request refused: " + bizName);
            }
            if (watcher != null) {
                watcher.networkOnStart(url, bizName, Uri.parse(url).getPath());
            }
            long start = SystemClock.elapsedRealtime();
            try {
                // BasicNetwork retries inside this call, so one success or failure report covers
                // all attempts, and the waited time includes them.
                NetworkResponse response = network.performRequest(request);
                RequestStatusRecord.record(bizName, true);
                if (watcher != null) {
                    watcher.networkOnSuccess(url, bizName, response.statusCode, getRequestUUID(request));
                }
                return response;
            } catch (VolleyError e) {
                RequestStatusRecord.record(bizName, false);
                if (watcher != null) {
                    int waited = (int) (SystemClock.elapsedRealtime() - start);
                    String host = Uri.parse(url).getHost();
                    String tag = String.valueOf(request.getTag());
                    // The checks run in order: TimeoutError first, then an error carrying a server
                    // response (reported with its HTTP status), then any other failure. For
                    // example, a 500 answer goes to networkOnCodeFail with code "500".
                    if (e instanceof TimeoutError) {
                        watcher.networkOnTimeoutFail(url, host, bizName, waited, tag);
                    } else if (e.networkResponse != null) {
                        int status = e.networkResponse.statusCode;
                        watcher.networkOnCodeFail(url, bizName, String.valueOf(status), String.valueOf(e.getMessage()), status, getRequestUUID(request));
                    } else {
                        watcher.networkOnFail(url, host, bizName, waited, tag);
                    }
                }
                // Rethrown so Volley still delivers the error to the request's listener.
                throw e;
            }
        }
    }
}
