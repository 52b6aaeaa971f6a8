package com.moloco.sdk.acm.db;

/**
 * Stand-in for the Moloco SDK's stored analytics event; EventExpiryChecker reads its timestamp
 * (milliseconds).
 */
public class EventEntity {

    private final long timestamp;

    public EventEntity(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
