/*
 * Defers pausing an AdFormView: onRun passes the stored target to the static
 * AdFormViewActions.pause helper instead of calling a method on the view.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.AdFormView;
import io.bidmachine.rendering.internal.SafeTask;

public final class ControllerPauseTask implements SafeTask {

    public final AdFormView target;

    public ControllerPauseTask(AdFormView target) {
        this.target = target;
    }

    @Override
    public final void onRun() {
        AdFormViewActions.pause(target);
    }
}
