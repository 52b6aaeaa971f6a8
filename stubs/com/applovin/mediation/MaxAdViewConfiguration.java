package com.applovin.mediation;

/** Stand-in for AppLovin MAX's banner view settings (none are read here). */
public class MaxAdViewConfiguration {
}
