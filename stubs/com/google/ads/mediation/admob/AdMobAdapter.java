package com.google.ads.mediation.admob;

/** Stand-in for Google Mobile Ads: AdMob's own network adapter, the key of its request extras. */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
