package com.android.volley;

/**
 * The outcome of the latest request sent through the SDK's queues.
 */
public final class RequestStatusRecord {
    private static volatile RecentStatus recent;

    private RequestStatusRecord() {
    }

    /** The latest request's outcome, or null before any request ended. */
    public static RecentStatus getRecentRequestInfo() {
        return recent;
    }

    static void record(String bizName, boolean success) {
        recent = new RecentStatus(bizName, success);
    }

    public static final class RecentStatus {
        private final String bizName;
        private final boolean requestSuccess;

        RecentStatus(String bizName, boolean requestSuccess) {
            this.bizName = bizName;
            this.requestSuccess = requestSuccess;
        }

        public boolean getRequestSuccess() {
            return requestSuccess;
        }

        public String getBizName() {
            return bizName;
        }
    }
}
