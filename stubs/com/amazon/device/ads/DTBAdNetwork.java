package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' mediation networks. */
public enum DTBAdNetwork {
    CUSTOM_MEDIATION, ADMOB, MAX
}
