package com.common.tasker;

/**
 * A start-up task the runner starts.
 */
public abstract class BaseTask {
    public abstract void run();
}
