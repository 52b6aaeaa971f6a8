/*
 * Wraps one AdFormView so its destroy call can be stored as a SafeTask and run later, when onRun
 * executes.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.AdFormView;
import io.bidmachine.rendering.internal.SafeTask;

public final class AdFormViewDestroyTask implements SafeTask {

    public final AdFormView target;

    public AdFormViewDestroyTask(AdFormView target) {
        this.target = target;
    }

    @Override
    public final void onRun() {
        target.destroy();
    }
}
