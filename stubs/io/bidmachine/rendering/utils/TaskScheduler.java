package io.bidmachine.rendering.utils;

import io.bidmachine.rendering.internal.Task;
import io.bidmachine.utils.task.hLYnk;
import io.bidmachine.utils.task.jggx_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the BidMachine rendering SDK's task scheduler (schedule, repeat after a delay in
 * milliseconds, cancel), run on the SDK fragment's own cancellable scheduled executor
 * (io.bidmachine.utils.task).
 */
public final class TaskScheduler {

    private static final jggx_2 EXECUTOR = new jggx_2();
    private static final Map<Task, hLYnk> SCHEDULED = new ConcurrentHashMap<>();

    private TaskScheduler() {
    }

    public static void schedule(Task task) {
        schedule(task, 0);
    }

    public static void scheduleRepeated(Task task, int delayMillis) {
        schedule(task, delayMillis);
    }

    public static void cancel(Task task) {
        hLYnk scheduled = SCHEDULED.remove(task);
        if (scheduled != null) {
            EXECUTOR.hLYnk(scheduled);
        }
    }

    private static void schedule(Task task, long delayMillis) {
        hLYnk scheduled = SCHEDULED.computeIfAbsent(task, t -> new hLYnk() {
            @Override
            public void cNe() {
                t.run();
            }
        });
        EXECUTOR.cNe(scheduled, delayMillis, TimeUnit.MILLISECONDS);
    }
}
