package io.bidmachine.utils.task;

import androidx.annotation.NonNull;

/**
 * Single-method executor; CancellableTaskExecutor hands each task to its scheduled thread pool.
 */
public interface TaskExecutor {

    void execute(@NonNull Runnable task);

}
