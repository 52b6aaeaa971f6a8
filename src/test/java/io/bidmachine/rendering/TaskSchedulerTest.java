/*
 * Checks TaskScheduler with tasks made by one helper. Each task's run hands the task to
 * SafeRunner, its execute runs the given work, and its onError puts the failure in a queue. The
 * first test chains a task that schedules itself again until a latch reaches zero, then checks
 * that a cancelled delayed task never runs. The second checks that an exception thrown by the work
 * arrives at that task's onError.
 */
package io.bidmachine.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.bidmachine.rendering.internal.Task;
import io.bidmachine.rendering.utils.TaskScheduler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The rendering fragment's task scheduler on the SDK's cancellable scheduled executor. */
public class TaskSchedulerTest {

    /**
     * The tests expect SafeRunner.executeSafely to turn a throw in execute into a call to onError.
     * The failed queue holds one throwable, and add throws if a second one comes.
     */
    private static Task task(Runnable work, BlockingQueue<Throwable> failed) {
        return new Task() {
            @Override
            public void run() {
                io.bidmachine.util.SafeRunner.executeSafely(this);
            }

            @Override
            public void execute() {
                work.run();
            }

            @Override
            public void onError(Throwable throwable) {
                failed.add(throwable);
            }
        };
    }

    @Test
    public void scheduledTaskRunsRepeatsAndStopsWhenCancelled() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch thrice = new CountDownLatch(3);
        // A one-element array lets the lambda refer to the task it is being stored into.
        Task[] repeating = new Task[1];
        repeating[0] = task(() -> {
            runs.incrementAndGet();
            thrice.countDown();
            // The count is read after countDown, so the chain runs exactly three times: counts 2
            // and 1 schedule another run, and 0 stops it.
            if (thrice.getCount() > 0) TaskScheduler.scheduleRepeated(repeating[0], 5);
        }, new ArrayBlockingQueue<>(1));
        TaskScheduler.schedule(repeating[0]);
        assertTrue(thrice.await(5, TimeUnit.SECONDS));
        assertEquals(3, runs.get());

        AtomicInteger cancelledRuns = new AtomicInteger();
        Task cancelled = task(cancelledRuns::incrementAndGet, new ArrayBlockingQueue<>(1));
        TaskScheduler.scheduleRepeated(cancelled, 200);
        TaskScheduler.cancel(cancelled);
        CountDownLatch later = new CountDownLatch(1);
        // This task acts as a clock. Its 300 ms delay is longer than the cancelled task's 200 ms,
        // so once it has run, a zero count shows that cancel kept the other task from running.
        TaskScheduler.scheduleRepeated(task(later::countDown, new ArrayBlockingQueue<>(1)), 300);
        assertTrue(later.await(5, TimeUnit.SECONDS));
        assertEquals(0, cancelledRuns.get());
    }

    @Test
    public void failingTaskReachesItsOnError() throws Exception {
        BlockingQueue<Throwable> failed = new ArrayBlockingQueue<>(1);
        TaskScheduler.schedule(task(() -> {
            throw new IllegalStateException("boom");
        }, failed));
        // If no failure arrives within five seconds, poll gives null and the test ends with an
        // error rather than an assertion.
        assertEquals("boom", failed.poll(5, TimeUnit.SECONDS).getMessage());
    }
}
