package com.android.volley;

/**
 * A queue of {@link VolleySingleton#newRequestQueue} whose network threads run at a set priority.
 */
public class PriorityRequestQueue extends RequestQueue {
    private final VolleySingleton.WatchedNetwork network;

    PriorityRequestQueue(Cache cache, VolleySingleton.WatchedNetwork network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
        this.network = network;
    }

    public void setThreadPriority(ThreadPriorityEnum priority) {
        network.threadPriority = priority.priority;
    }
}
