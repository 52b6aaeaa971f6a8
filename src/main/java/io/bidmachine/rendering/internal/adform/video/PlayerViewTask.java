/*
 * Wraps a single VideoAdForm.attachViewToContainer call as a Task, holding both the player and the
 * target ViewGroup. run hands the task to SafeRunner.executeSafely, and onError forwards errors to
 * ErrorHandler.
 */
package io.bidmachine.rendering.internal.adform.video;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import io.bidmachine.rendering.internal.ErrorHandler;
import io.bidmachine.rendering.internal.Task;
import io.bidmachine.util.SafeRunner;

public final class PlayerViewTask implements Task {

    public final VideoAdForm player;
    public final ViewGroup container;

    public PlayerViewTask(@NonNull VideoAdForm player, @NonNull ViewGroup container) {
        this.player = player;
        this.container = container;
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
     * Both references are fixed at construction, so each run attaches to the same container.
     */
    @Override
    public final void execute() {
        VideoAdForm.attachViewToContainer(player, container);
    }
}
