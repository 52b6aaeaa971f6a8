package com.android.volley;

/**
 * Watches every request of the SDK's queues (see {@link VolleySingleton#registerIntercepter}):
 * it is told when a request starts and how it ends, and may refuse a request before it is sent.
 * {@code bizName} is the request's own {@code getBizName()} ("" where it has none).
 */
public interface RequestIntercepter {

    /** The request is sent: {@code code} is its bizName, {@code path} the URL's path. */
    void networkOnStart(String url, String code, String path);

    /** The server answered with an error status: {@code str} is the bizName, {@code res} the request's UUID. */
    void networkOnCodeFail(String url, String str, String code, String desc, int bsCode, String res);

    /** The server answered: {@code str} is the bizName, {@code bsCode} the HTTP status, {@code res} the request's UUID. */
    void networkOnSuccess(String url, String str, int bsCode, String res);

    /** No answer in time: {@code ip} is the host, {@code code} the bizName, {@code wt} the time waited in ms. */
    void networkOnTimeoutFail(String url, String ip, String code, int wt, String tag);

    /** No answer (connection failed): as {@link #networkOnTimeoutFail}. */
    void networkOnFail(String url, String ip, String code, int wt, String tag);

    /** True refuses the request; {@code host} is its bizName. */
    boolean isRequestOnIntercept(String url, String host);

    /** False refuses every request as if there were no connection. */
    boolean isNetworkReachable();
}
