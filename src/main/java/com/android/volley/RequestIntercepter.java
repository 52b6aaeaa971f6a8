package com.android.volley;

/**
 * Watches every request of the SDK's queues (see {@link VolleySingleton#registerIntercepter}):
 * it is told when a request starts and how it ends, and may refuse a request before it is sent.
 * {@code bizName} is the request's own {@code getBizName()} ("" where it has none).
 */
public interface RequestIntercepter {

    /** The request is sent: {@code path} is the URL's path. */
    void networkOnStart(String url, String bizName, String path);

    /** The server answered with an error status: {@code uuid} is the request's UUID. */
    void networkOnCodeFail(String url, String bizName, String code, String desc, int bsCode, String uuid);

    /** The server answered: {@code bsCode} is the HTTP status, {@code uuid} the request's UUID. */
    void networkOnSuccess(String url, String bizName, int bsCode, String uuid);

    /** No answer in time: {@code waitMs} is the time waited in ms. */
    void networkOnTimeoutFail(String url, String host, String bizName, int waitMs, String tag);

    /** No answer (connection failed): as {@link #networkOnTimeoutFail}. */
    void networkOnFail(String url, String host, String bizName, int waitMs, String tag);

    /** True refuses the request. */
    boolean isRequestOnIntercept(String url, String bizName);

    /** False refuses every request as if there were no connection. */
    boolean isNetworkReachable();
}
