/*
 * Holds a BaseAdForm and destroys it when run. AdFormViewDestroyTask does the same for an
 * AdFormView.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.BaseAdForm;
import io.bidmachine.rendering.internal.SafeTask;

public final class ControllerDestroyTask implements SafeTask {

    public final BaseAdForm view;

    public ControllerDestroyTask(BaseAdForm view) {
        this.view = view;
    }

    @Override
    public final void onRun() {
        view.destroy();
    }
}
