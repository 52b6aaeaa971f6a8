package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' TaskCompletionSource: the side that completes a {@link Task}.
 */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.finish(result, null);
    }

    public void setException(Exception e) {
        task.finish(null, e);
    }
}
