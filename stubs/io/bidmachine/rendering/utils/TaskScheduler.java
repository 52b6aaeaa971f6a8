package io.bidmachine.rendering.utils;

import io.bidmachine.rendering.internal.Task;
import io.bidmachine.utils.task.CancellableTask;
import io.bidmachine.utils.task.CancellableTaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BidMachine rendering SDK's task scheduler (schedule, repeat after a delay in
 * milliseconds, cancel), run on the SDK fragment's own cancellable scheduled executor
 * (io.bidmachine.utils.task).
 */
public final class TaskScheduler {

    private static final CancellableTaskExecutor EXECUTOR = new CancellableTaskExecutor();
    private static final Map<Task, CancellableTask> SCHEDULED = new ConcurrentHashMap<>();

    private TaskScheduler() {
    }

    public static void schedule(Task task) {
        schedule(task, 0);
    }

    public static void scheduleRepeated(Task task, int delayMillis) {
        schedule(task, delayMillis);
    }

    public static void cancel(Task task) {
        CancellableTask scheduled = SCHEDULED.remove(task);
        if (scheduled != null) {
            EXECUTOR.cancel(scheduled);
        }
    }

    private static void schedule(Task task, long delayMillis) {
        CancellableTask scheduled = SCHEDULED.computeIfAbsent(task, t -> new CancellableTask() {
            @Override
            public void runTask() {
                t.run();
            }
        });
        EXECUTOR.schedule(scheduled, delayMillis, TimeUnit.MILLISECONDS);
    }
}
