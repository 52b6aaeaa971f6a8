package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device identifier SDK's listener: told the device's ids once they are read.
 */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
