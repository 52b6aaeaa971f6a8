package io.bidmachine.utils.task;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable that calls cNe() only while the cancel flag is clear; cIaz(false) clears the flag so it
 * can be reused.
 */
public abstract class hLYnk implements Runnable {

    // Set while the task is cancelled; a cancelled task skips its work when run.
    @NonNull
    private final AtomicBoolean u = new AtomicBoolean(false);

    public void cIaz(boolean cancelled) {
        this.u.set(cancelled);
    }

    public boolean u() {
        return u.get();
    }


    @Override
    public void run() {
        if (u()) {
            return;
        }
        cNe();
    }

    public abstract void cNe();
}
