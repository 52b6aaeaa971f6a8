package com.google.android.gms.common;

/**
 * Stand-in for Play services' "needs an update or repair" error.
 */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
