package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: what an impression was paid, in micros. */
public class AdValue {
    private final long valueMicros;

    public AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
