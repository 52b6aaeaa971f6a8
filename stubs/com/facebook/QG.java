package com.facebook;

/**
 * Stand-in for the Facebook SDK's login callback, under the names the code calls it by:
 * onSuccess, onCancel and WswF (the error).
 */
public interface QG<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void WswF(FacebookException error);
}
