package com.android.volley;

import android.os.Process;

/**
 * Thread priority of a queue's network threads (see {@link PriorityRequestQueue#setThreadPriority}).
 */
public enum ThreadPriorityEnum {
    SLIGHT_HIGH(Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_MORE_FAVORABLE);

    final int priority;

    ThreadPriorityEnum(int priority) {
        this.priority = priority;
    }
}
