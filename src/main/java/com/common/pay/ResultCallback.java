package com.common.pay;

/**
 * The outcome of a pay server request.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String msg);
}
