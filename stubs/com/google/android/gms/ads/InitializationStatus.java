package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: the outcome of initialize (every adapter ready). */
public class InitializationStatus {
}
