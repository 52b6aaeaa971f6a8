/*
 * Wraps a single VideoAdForm.requestStartAd call on a held player as a Task. run hands the task to
 * SafeRunner.executeSafely, and onError forwards any reported error to ErrorHandler together with
 * this task.
 */
package io.bidmachine.rendering.internal.adform.video;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.SafeRunner;

public final class PlayerPauseTask implements Task {

    public final VideoAdForm player;

    public PlayerPauseTask(@NonNull VideoAdForm player) {
        this.player = player;
    }

    @Override
    public void onError(@NonNull Throwable error) {
        ErrorHandler.handleError(this, error);
    }

    @Override
    public void run() {
        SafeRunner.executeSafely(this);
    }

    /**
     * Issues one requestStartAd per call, with no guard against repeats.
     */
    @Override
    public final void execute() {
        VideoAdForm.requestStartAd(player);
    }
}
