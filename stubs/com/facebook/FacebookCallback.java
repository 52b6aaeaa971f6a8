package com.facebook;

/**
 * Stand-in for the Facebook SDK's login callback: onSuccess, onCancel and onError.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
