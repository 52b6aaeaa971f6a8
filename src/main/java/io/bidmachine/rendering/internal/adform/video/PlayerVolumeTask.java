/*
 * Wraps a single VideoAdForm.requestViewVisibility call, carrying a player and an Integer level,
 * as a Task. run hands the task to SafeRunner.executeSafely, and onError forwards errors to
 * ErrorHandler.
 */
package io.bidmachine.rendering.internal.adform.video;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.SafeRunner;

public final class PlayerVolumeTask implements Task {

    public final VideoAdForm player;
    public final Integer level;

    public PlayerVolumeTask(@NonNull VideoAdForm player, Integer level) {
        this.player = player;
        this.level = level;
    }

    @Override
    public void onError(@NonNull Throwable error) {
        ErrorHandler.handleError(this, error);
    }

    @Override
    public void run() {
        SafeRunner.executeSafely(this);
    }

    @Override
    public final void execute() {
        VideoAdForm.requestViewVisibility(player, level);
    }
}
