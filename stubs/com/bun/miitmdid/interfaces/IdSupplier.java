package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device identifier SDK's answer: the device's ids, as its identifier
 * service gives them.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
