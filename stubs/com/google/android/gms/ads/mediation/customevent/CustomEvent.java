package com.google.android.gms.ads.mediation.customevent;

/** Stand-in for Google Mobile Ads: a custom event's lifecycle. */
public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
