package com.moloco.sdk.acm.services;

/**
 * Stand-in for the Moloco SDK's clock service that EventExpiryChecker invokes: the current time in
 * milliseconds.
 */
public class TimeProviderService {

    public long invoke() {
        return System.currentTimeMillis();
    }
}
