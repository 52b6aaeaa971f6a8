package com.applovin.impl;

import com.applovin.mediation.MaxError;

/** Part of the AppLovin MAX stand-in: an error with its code and message. */
public class StandInError implements MaxError {
    private final int code;
    private final String message;

    public StandInError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
