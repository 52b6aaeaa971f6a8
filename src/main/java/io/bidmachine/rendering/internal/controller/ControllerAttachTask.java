/*
 * Captures a presenter and an ad model at construction so that a later onRun hands both to the
 * static ControllerPresenter.attach.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.SafeTask;
import io.bidmachine.rendering.model.AdModel;

public final class ControllerAttachTask implements SafeTask {

    public final ControllerPresenter presenter;
    public final AdModel model;

    public ControllerAttachTask(
            ControllerPresenter presenter,
            AdModel model
    ) {
        this.presenter = presenter;
        this.model = model;
    }

    @Override
    public final void onRun() {
        // The attach goes through a static helper that takes the presenter as an argument, not
        // through a method on the presenter itself.
        ControllerPresenter.attach(presenter, model);
    }
}
