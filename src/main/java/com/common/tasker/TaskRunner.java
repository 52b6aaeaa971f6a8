/*
 * Wraps a BaseTask in a NamedTask named after the task's simple class name and submits it to
 * TaskManager, returning the Future it gives back.
 */
package com.common.tasker;

import com.common.common.utils.LogUtil;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskManager;

import java.util.concurrent.Future;

/**
 * Runs start-up tasks on the framework's worker threads, each under its class name.
 */
public class TaskRunner {

    public static Future<?> start(final BaseTask task) {
        return TaskManager.submit(new NamedTask(task.getClass().getSimpleName()) {
            @Override
            protected void execute() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LogUtil.e("COM-TaskRunner", getName() + " failed: " + e);
                }
            }
        });
    }
}
