package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Play Asset Delivery's state listener.
 */
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
