package com.common.common.managers;

/**
 * The game's asset packs (Play Asset Delivery): start a pack's download, find its installed path.
 */
public interface GoogleAssetDeliveryManager {
    void downloadGoogleAsset(String moduleName);

    String getGoogleAssetPath(String moduleName);
}
