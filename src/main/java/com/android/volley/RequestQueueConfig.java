package com.android.volley;

/**
 * Settings of a queue made by {@link VolleySingleton#newRequestQueue}.
 */
public class RequestQueueConfig {
    private int threadPoolSize = 4;

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }
}
