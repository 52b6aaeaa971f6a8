package io.bidmachine.utils.data;

/**
 * Stand-in for the BidMachine SDK's base of typed data keys that UnifiedStringKey extends.
 */
public class DataKeyBase<T> implements DataKey<T> {
}
