package io.bidmachine.utils.task;

import androidx.annotation.NonNull;

/**
 * Single-method executor; jggx_2 hands each task to its scheduled thread pool.
 */
public interface u_2 {

    void execute(@NonNull Runnable task);

}
