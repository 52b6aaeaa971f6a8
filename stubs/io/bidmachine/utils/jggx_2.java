package io.bidmachine.utils;

/** Stand-in for the BidMachine SDK: the errors its mediation adapters give. */
public final class jggx_2 {
    private jggx_2() {
    }

    /** An internal error. */
    public static BMError UFH(String message) {
        return new BMError(BMError.INTERNAL, message);
    }

    /** No ad fit: no fill. */
    public static BMError gQ(String message) {
        return new BMError(BMError.NO_FILL, message);
    }
}
