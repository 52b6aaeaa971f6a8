package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's (old) OnSuccessListener.
 */
public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
