package com.common.common;

/**
 * Store channels the SDK treats as overseas.
 */
public enum Channel {
    GOOGLE("google"),
    SAMSUNG("samsung"),
    AMAZON("amazon");

    public final String name;

    Channel(String name) {
        this.name = name;
    }

    public boolean equals(String channel) {
        return channel != null && name.equalsIgnoreCase(channel);
    }
}
