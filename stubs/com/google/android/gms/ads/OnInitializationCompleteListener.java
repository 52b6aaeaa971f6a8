package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: told when initialize is done. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
