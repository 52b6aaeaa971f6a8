package com.mbridge.msdk.mbbid.out;

/** Stand-in for the Mintegral SDK's reasons a client-side bid lost. */
public class BidLossCode {
    private final int code;

    private BidLossCode(int code) {
        this.code = code;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode(102);
    }

    public int getCurrentCode() {
        return code;
    }
}
