package com.google.android.play.core.assetpacks.model;

/**
 * Stand-in for Play Asset Delivery's error codes (the ones the stand-in gives).
 */
public final class AssetPackErrorCode {
    public static final int NO_ERROR = 0;
    public static final int PACK_UNAVAILABLE = -2;
    public static final int NETWORK_ERROR = -6;

    private AssetPackErrorCode() {
    }
}
