/*
 * Runs tasks on a small scheduled thread pool and lets a delayed CancellableTask be cancelled
 * before it starts. schedule clears the task's cancelled flag, wraps it in RemovingRunnable and
 * stores the returned future in a concurrent map keyed by the task. The wrapper drops that entry
 * when it runs, and cancel flags the task and cancels the stored future. Errors from the pool,
 * such as a rejected submit, are swallowed, so a failed submit is silent.
 */
package io.bidmachine.utils.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CancellableTaskExecutor implements TaskExecutor {
    @NonNull
    private final ScheduledThreadPoolExecutor executor;

    // Scheduled futures by task, so that a pending task can be cancelled.
    @NonNull
    private final Map<Runnable, Future<?>> futures;

    private static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Processors minus one, clamped to 2..4: one or two cores give 2, four cores give 3, and eight
     * cores give 4.
     */
    private static final int POOL_SIZE = Math.max(2, Math.min(PROCESSOR_COUNT - 1, 4));

    public CancellableTaskExecutor() {
        this.executor = new ScheduledThreadPoolExecutor(POOL_SIZE);
        this.futures = new ConcurrentHashMap<>();
    }

    @Override
    public void execute(@NonNull Runnable task) {
        try {
            // Unlike schedule, this stores no future, so tasks run here cannot be stopped through
            // cancel.
            executor.execute(task);
        } catch (Throwable ignore) {
        }
    }

    // Drops the task from the pending map before running it.
    private class RemovingRunnable implements Runnable {
        private final Runnable task;

        public RemovingRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            CancellableTaskExecutor.this.removeFuture(task);
            task.run();
        }
    }

    @Nullable
    private Future<?> removeFuture(@NonNull Runnable task) {
        try {
            return futures.remove(task);
        } catch (Throwable ignore) {
        }
        return null;
    }

    public void cancel(@NonNull CancellableTask task) {
        try {
            // The flag is set before the future is removed, so a wrapper that already started
            // still skips runTask(); cancel(false) never interrupts a running task.
            task.setCancelled(true);
            Future<?> canceled = removeFuture(task);
            // No stored future means the task has already started, was never scheduled, or was
            // cancelled before; only the flag is set then.
            if (canceled == null) return;
            canceled.cancel(false);
        } catch (Throwable ignore) {
        }
    }

    public void schedule(@NonNull CancellableTask task, long delay, @NonNull TimeUnit timeUnit) {
        try {
            task.setCancelled(false);
            ScheduledFuture<?> future = executor.schedule(new RemovingRunnable(task), delay, timeUnit);
            // Keyed by the task itself, so scheduling the same task twice keeps only the later
            // future in the map.
            futures.put(task, future);
        } catch (Throwable ignore) {
        }
    }

}
