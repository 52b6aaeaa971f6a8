package com.amazon.aps.ads.model;

/** Stand-in for Amazon Publisher Services' mediation networks (APS model). */
public enum ApsAdNetwork {
    MAX, ADMOB, CUSTOM_MEDIATION
}
