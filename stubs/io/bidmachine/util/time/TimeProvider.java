package io.bidmachine.util.time;

/**
 * Stand-in for the BidMachine SDK's time source that TimeHelper reads.
 */
public interface TimeProvider {

    String getTimeString();

    long currentTimeMillis();
}
