package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' bid error: a message. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
