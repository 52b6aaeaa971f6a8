package io.bidmachine.utils.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class jggx_2 implements u_2 {
    @NonNull
    private final ScheduledThreadPoolExecutor jggx;

    // Scheduled futures by task, so that a pending task can be cancelled.
    @NonNull
    private final Map<Runnable, Future<?>> hLYnk;

    private static final int u = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size is one less than the processor count, kept between 2 and 4: 1 to 3 cores give 2, 8
     * cores give 4.
     */
    private static final int cNe = Math.max(2, Math.min(u - 1, 4));

    public jggx_2() {
        this.jggx = new ScheduledThreadPoolExecutor(cNe);
        this.hLYnk = new ConcurrentHashMap<>();
    }

    @Override
    public void execute(@NonNull Runnable task) {
        // Any exception from the pool, such as a rejected task, is swallowed; the caller gets no
        // signal.
        try {
            jggx.execute(task);
        } catch (Throwable ignore) {
        }
    }

    // Drops the task from the pending map before running it.
    private class jggx_3 implements Runnable {
        private final Runnable u;

        public jggx_3(Runnable task) {
            this.u = task;
        }

        @Override
        public void run() {
            jggx_2.this.u(u);
            u.run();
        }
    }

    @Nullable
    private Future<?> u(@NonNull Runnable task) {
        try {
            return hLYnk.remove(task);
        } catch (Throwable ignore) {
        }
        return null;
    }

    public void hLYnk(@NonNull hLYnk task) {
        try {
            // The flag is set before the future is removed, so a wrapper that already started
            // still skips cNe(); cancel(false) never interrupts a running task.
            task.cIaz(true);
            Future<?> canceled = u(task);
            if (canceled == null) return;
            canceled.cancel(false);
        } catch (Throwable ignore) {
        }
    }

    public void cNe(@NonNull hLYnk task, long delay, @NonNull TimeUnit timeUnit) {
        try {
            // Clears an earlier cancel so the same task can be rescheduled; a new schedule
            // replaces the map entry for that task.
            task.cIaz(false);
            ScheduledFuture<?> future = jggx.schedule(new jggx_3(task), delay, timeUnit);
            hLYnk.put(task, future);
        } catch (Throwable ignore) {
        }
    }

}
