/*
 * Stores a presenter and a ViewController so that the bind happens only when onRun executes,
 * through the static ControllerPresenter.bind.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.SafeTask;

public final class ControllerBindTask implements SafeTask {

    public final ControllerPresenter presenter;
    public final ViewController controller;

    public ControllerBindTask(
            ControllerPresenter presenter,
            ViewController controller
    ) {
        this.presenter = presenter;
        this.controller = controller;
    }

    @Override
    public final void onRun() {
        // ControllerUnbindTask holds the same pair of fields and routes it to
        // ControllerPresenter.unbind instead.
        ControllerPresenter.bind(presenter, controller);
    }
}
