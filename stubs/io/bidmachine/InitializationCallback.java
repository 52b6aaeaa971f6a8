package io.bidmachine;

/** Stand-in for the BidMachine SDK: told when initialize is done. */
public interface InitializationCallback {
    void onInitialized();
}
