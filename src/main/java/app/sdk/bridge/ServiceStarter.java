package app.sdk.bridge;

import com.common.tasker.TaskRunner;
import com.common.tasks.AppStorageTask;

import java.util.concurrent.Future;

/**
 * Starts the framework's start-up tasks, once per process.
 */
public class ServiceStarter {
    private static Future<?> storageTask;

    public static synchronized void start() {
        if (storageTask == null) {
            storageTask = TaskRunner.start(new AppStorageTask());
        }
    }

    /** The daily storage report's run, once started. */
    public static synchronized Future<?> getStorageTask() {
        return storageTask;
    }
}
