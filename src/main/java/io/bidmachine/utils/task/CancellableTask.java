package io.bidmachine.utils.task;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable that calls runTask() only while the cancel flag is clear; setCancelled(false) clears the
 * flag so it can be reused.
 */
public abstract class CancellableTask implements Runnable {

    // Set while the task is cancelled; a cancelled task skips its work when run.
    @NonNull
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public void setCancelled(boolean cancelled) {
        this.cancelled.set(cancelled);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }


    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        runTask();
    }

    public abstract void runTask();
}
