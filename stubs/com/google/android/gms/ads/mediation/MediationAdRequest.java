package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads: the request a mediated network is asked with. */
public interface MediationAdRequest {
}
