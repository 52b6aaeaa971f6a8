package com.weltaria.ad.googlepay;

/**
 * The outcome of a request of DBTNetUtil.
 */
public interface DBTNetCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String msg);
}
