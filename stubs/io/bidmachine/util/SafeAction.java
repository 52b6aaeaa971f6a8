package io.bidmachine.util;

/**
 * Stand-in for the BidMachine SDK's guarded action that SafeRunner runs: its work, and what it does
 * with a failure of that work.
 */
public interface SafeAction {

    void execute() throws Throwable;

    void onError(Throwable throwable);
}
