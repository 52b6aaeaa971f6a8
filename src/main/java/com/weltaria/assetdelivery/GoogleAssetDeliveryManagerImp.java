/*
 * Adapts the GoogleAssetDeliveryManager interface to the GoogleAssetDeliveryUtil singleton by
 * rewriting module names before passing them on. Both methods apply the same rewrite, so a
 * download and a later path lookup for the same name refer to the same asset pack.
 */
package com.weltaria.assetdelivery;

import androidx.annotation.Keep;

import com.common.common.UserApp;
import com.common.common.managers.GoogleAssetDeliveryManager;

/**
 * 谷歌下载工具类的manager实现类
 */
@Keep
public class GoogleAssetDeliveryManagerImp implements GoogleAssetDeliveryManager {

    private void log(final String message) {
        UserApp.LogD("DBT-GoogleAssetDeliveryManager", "imp-" + message);
    }

    @Override
    public void downloadGoogleAsset(String moduleName) {
        log("downloadGoogleAsset---moduleName:" + moduleName);
        // Every hyphen becomes an underscore, so "level-1" becomes "level_1"; moduleName must be
        // non-null or contains throws a NullPointerException.
        if (moduleName.contains("-")) {
            moduleName = moduleName.replace("-", "_");
        }
        log("downloadGoogleAsset---moduleName2:" + moduleName);
        GoogleAssetDeliveryUtil.getInstance().downloadGoogleAsset(moduleName);
    }

    @Override
    public String getGoogleAssetPath(String moduleName) {
        log("getGoogleAssetPath---moduleName:" + moduleName);
        // Same rewrite as in downloadGoogleAsset, so the lookup matches the pack name used for the
        // fetch.
        if (moduleName.contains("-")) {
            moduleName = moduleName.replace("-", "_");
        }
        log("getGoogleAssetPath---moduleName2:" + moduleName);
        String path = GoogleAssetDeliveryUtil.getInstance().getGoogleAssetPath(moduleName);
        log("getGoogleAssetPath---moduleName:" + moduleName + ",path:" + path);
        return path;
    }


}
