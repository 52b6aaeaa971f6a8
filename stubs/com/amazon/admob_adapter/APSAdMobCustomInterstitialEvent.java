package com.amazon.admob_adapter;

/** Stand-in for Amazon's AdMob custom event class, named in an AdMob request's extras. */
public class APSAdMobCustomInterstitialEvent {
}
