package com.inmobi.sdk;

/** Stand-in for the InMobi SDK's init listener: null when the init succeeded. */
public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
