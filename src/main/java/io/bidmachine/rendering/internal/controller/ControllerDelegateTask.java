/*
 * Defers only the delegate's onStart callback: the delegate is held until onRun executes, so the
 * start notification can be queued as a SafeTask.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.SafeTask;

public final class ControllerDelegateTask implements SafeTask {

    public final ControllerDelegate delegate;

    public ControllerDelegateTask(ControllerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onRun() {
        delegate.onStart();
    }
}
