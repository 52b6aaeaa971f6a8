package io.bidmachine.unified;

/**
 * Stand-in for the BidMachine SDK's base callback of network adapters that the unified callbacks
 * extend and UnifiedAdUtils invokes.
 */
public interface UnifiedAdCallback {

    void onAdEvent(Object event);
}
