package io.bidmachine.utils.data;

/**
 * Stand-in for the BidMachine SDK's typed data key that UnifiedAdKey extends; no member is called.
 */
public interface DataKey<T> {
}
