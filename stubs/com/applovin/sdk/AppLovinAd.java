package com.applovin.sdk;

/** Stand-in for an AppLovin (non-MAX) ad: its ad unit. */
public interface AppLovinAd {
    String getZoneId();
}
