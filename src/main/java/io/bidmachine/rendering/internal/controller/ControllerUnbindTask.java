/*
 * Counterpart of ControllerBindTask that stores the same presenter and controller pair. When onRun
 * executes, it hands the pair to the static ControllerPresenter.unbind.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.SafeTask;

public final class ControllerUnbindTask implements SafeTask {

    public final ControllerPresenter presenter;
    public final ViewController controller;

    public ControllerUnbindTask(
            ControllerPresenter presenter,
            ViewController controller
    ) {
        this.presenter = presenter;
        this.controller = controller;
    }

    @Override
    public final void onRun() {
        ControllerPresenter.unbind(presenter, controller);
    }
}
