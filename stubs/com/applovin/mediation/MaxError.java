package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's error: a code and a message.
 */
public interface MaxError {
    int getCode();

    String getMessage();
}
