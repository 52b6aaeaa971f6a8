package io.bidmachine.util;

/**
 * Stand-in for the BidMachine SDK's system helpers; Tag calls its hash string of an object.
 */
public final class SystemServices {

    private SystemServices() {
    }

    public static String getHashString(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }
}
