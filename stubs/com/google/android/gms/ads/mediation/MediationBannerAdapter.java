package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads: an older-style adapter that serves a banner. */
public interface MediationBannerAdapter {
}
