package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's (old) OnCompleteListener.
 */
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
