package io.bidmachine.rendering.internal;

import io.bidmachine.util.SafeAction;

/**
 * Stand-in for the BidMachine rendering SDK's task: a Runnable whose run() hands itself to
 * SafeRunner, which calls execute() and sends a failure to onError.
 */
public interface Task extends Runnable, SafeAction {

    @Override
    void execute();
}
