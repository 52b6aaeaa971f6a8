package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Play Asset Delivery's AssetPackLocation: the folder an installed pack is in.
 */
public class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
