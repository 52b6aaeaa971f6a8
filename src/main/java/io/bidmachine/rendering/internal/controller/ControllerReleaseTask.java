/*
 * Defers releasing an AdFormView: when onRun executes, the stored target goes through the static
 * AdFormViewActions.release helper.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.AdFormView;
import io.bidmachine.rendering.internal.SafeTask;

public final class ControllerReleaseTask implements SafeTask {

    public final AdFormView target;

    public ControllerReleaseTask(AdFormView target) {
        this.target = target;
    }

    @Override
    public final void onRun() {
        AdFormViewActions.release(target);
    }
}
