/*
 * Drives Play Asset Delivery downloads of named asset packs and reports their progress and result
 * through CallbackDispatcher. downloadGoogleAsset stores the start time in shared preferences,
 * registers the state listener built in the private constructor and starts a fetch. Each state
 * update is logged; DOWNLOADING reports byte progress, FAILED reports the error code, and
 * COMPLETED first sends a timing event and then reports success with the pack path.
 * getGoogleAssetPath builds the path from the pack location, or returns an empty string and logs
 * the pack status asynchronously when no location exists.
 */
package com.weltaria.assetdelivery;

import android.app.Activity;

import androidx.annotation.Keep;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import app.callback.CallbackDispatcher;
import com.common.common.BaseActivityHelper;
import com.common.common.UserApp;
import com.common.common.managers.GoogleAssetDeliveryManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

/**
 * 谷歌资源分包下载功能的类，单例，需手动调用downloadGoogleAsset方法才能执行。
 * 调用getGoogleAssetPath获取资源的路径
 */
@Keep
public class GoogleAssetDeliveryUtil implements GoogleAssetDeliveryManager {

    /**
     * Static but assigned in the private constructor, so it is non-null only after getInstance has
     * created the singleton; downloadAsset registers this same object for every fetch.
     */
    private static AssetPackStateUpdateListener assetPackStateUpdateListener;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile GoogleAssetDeliveryUtil instance;
    /**
     * Set once the cellular-data dialog has been requested and never reset, so the dialog is
     * requested at most once for the life of this instance.
     */
    private boolean waitForWifiConfirmationShown = false;

    private GoogleAssetDeliveryUtil() {

        // Kept for the WAITING_FOR_WIFI branch, which needs the manager to show the confirmation
        // dialog.
        final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(UserApp.curApp());

        assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {

                String moduleName = state.name();

                switch (state.status()) {
                    case AssetPackStatus.PENDING:
                        log("Pending");
                        break;

                    case AssetPackStatus.DOWNLOADING:
                        // Example: 25 of 200 bytes gives 12.50; a total of 0 gives NaN in the log,
                        // while the raw byte counts are still reported below.
                        double percent = (state.bytesDownloaded() * 100.0 /  state.totalBytesToDownload());
                        log("PercentDone=" + String.format("%.2f", percent));
                        CallbackDispatcher.getInstance().reportGoogleAssetProgress(moduleName, state.totalBytesToDownload(), state.bytesDownloaded());
                        break;

                    case AssetPackStatus.TRANSFERRING:
                        log("transferring");
                        break;

                    case AssetPackStatus.COMPLETED:
                        log(moduleName + "complete");
                        // The timing event is sent before the success report and clears the stored
                        // start time, so a repeated COMPLETED update sends no second event.
                        uploadEvent(moduleName);
                        // The path is looked up again here, so the success report carries the
                        // pack's current assets location.
                        CallbackDispatcher.getInstance().reportGoogleAssetDownloadSuccess(moduleName, getGoogleAssetPath(moduleName));
                        break;

                    case AssetPackStatus.FAILED:
                        int errorCode = state.errorCode();
                        log(moduleName + "failed, errorCode:" + errorCode);
                        CallbackDispatcher.getInstance().reportGoogleAssetDownloadFail(moduleName, errorCode);
                        break;

                    case AssetPackStatus.CANCELED:
                        log("canceled");
                        break;

                    case AssetPackStatus.WAITING_FOR_WIFI:
                        if (!waitForWifiConfirmationShown) {
                            // The dialog needs an Activity and uses the app's main activity; its
                            // result is only logged, and Play Core itself handles continuing the
                            // download.
                            assetPackManager.showCellularDataConfirmation(UserApp.curApp().getMainAct())
                                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                        @Override
                                        public void onSuccess(Integer resultCode) {
                                            if (resultCode == Activity.RESULT_OK) {
                                                log("Confirmation dialog has been accepted.");
                                            } else if (resultCode == Activity.RESULT_CANCELED) {
                                                log("Confirmation dialog has been denied by the user.");
                                            }
                                        }
                                    });
                            // Set as soon as the dialog is requested, not when the user answers,
                            // so later WAITING_FOR_WIFI updates do not show it again.
                            waitForWifiConfirmationShown = true;
                        }
                        break;

                    case AssetPackStatus.NOT_INSTALLED:
                        log("not installed");
                        break;
                }
            }
        };

    }

    /**
     * 谷歌资源分包下载
     * @param moduleName 模块名称
     */
    private void downloadAsset(String moduleName) {
        log("downloadAsset---moduleName:"+moduleName);
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(UserApp.curApp());
        // Registering before fetch ensures the listener receives the first state updates of this
        // download.
        assetPackManager.registerListener(assetPackStateUpdateListener);
        assetPackManager.fetch(Collections.singletonList(moduleName));
    }

    /**
     * 从缓存中读取开始下载的时间
     * @param moduleName    moduleName
     * @return  开始下载时间
     */
    private long getDownloadStartTime(String moduleName) {
        // Key is "google_asset_delivery" plus the module name; a missing or unparsable value gives
        // 0, which the rest of the class reads as "no download started".
        String startValue = UserApp.curApp().getSharePrefParamValue("google_asset_delivery" + moduleName, "0");
        long startTime;
        try {
            startTime = Long.parseLong(startValue);
        } catch (Exception e) {
            e.printStackTrace();
            startTime = 0;
        }
        return startTime;
    }


    /**
     * 获取实例
     */
    public static GoogleAssetDeliveryUtil getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads from each constructing one.
        if (instance == null) {
            synchronized (GoogleAssetDeliveryUtil.class) {
                if (instance == null) {
                    instance = new GoogleAssetDeliveryUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 拿模块的状态
     * @param moduleName    moduleName
     */
    private void logStatus(final String moduleName){
        log("getStatus---moduleName:"+moduleName);
        AssetPackManagerFactory.getInstance(UserApp.curApp())
                .getPackStates(Collections.singletonList(moduleName))
                .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                    @Override
                    public void onComplete(Task<AssetPackStates> task) {
                        try {
                            // A missing entry for the module makes get return null, and the
                            // resulting exception is caught and logged below instead of escaping
                            // the callback.
                            int status = task.getResult().packStates().get(moduleName).status();
                            log("moduleName:"+moduleName+",status:"+status);

                        } catch (Exception e) {
                            log("getStatus---Exception:" + e.toString());
                        }
                    }
                });

    }

    private void log(final String message) {
        UserApp.LogD("DBT-GoogleAssetDeliveryManager", "GoogleAssetDeliveryUtil-" + message);
    }

    /**
     * 缓存的方式，设置开始下载的时间
     * @param moduleName    moduleName
     * @param time  下载时间戳
     */
    private void setDownloadStartTime(String moduleName, long time) {
        // Stored as a decimal string because the preference helper takes string values; 0 marks no
        // pending download.
        UserApp.curApp().setSharePrefParamValue("google_asset_delivery" + moduleName, "" + time);
    }


    /**
     * 下载成功上报事件
     * @param moduleName    moduleName
     */
    private void uploadEvent(String moduleName) {
        log("uploadEvent---moduleName:"+moduleName);
        long startTime = getDownloadStartTime(moduleName);
        // Only a download started through downloadGoogleAsset and not yet reported has a non-zero
        // start, so each download sends at most one event.
        if (startTime != 0) {
            long endTime = System.currentTimeMillis();
            // Milliseconds to whole seconds with truncation: a start of 1,000,000 and an end of
            // 1,045,500 give 45.
            long gapTime = (endTime - startTime) / 1000;
            log("uploadEvent---moduleName:"+moduleName+",gap:"+gapTime);

            HashMap<String, Object> params = new HashMap<>();
            params.put("moduleName", moduleName);
            params.put("downloadTime", gapTime);
            BaseActivityHelper.onNewEvent("google_asset_delivery", params);

            // 把开始下载的值设置为0，表示未开始下载
            setDownloadStartTime(moduleName, 0);
        }
    }


    @Override
    public void downloadGoogleAsset(String moduleName) {
        log("downloadGoogleAsset---moduleName:"+moduleName);

        // 把开始下载设置为当前的值，下载完成后，减去这个值，就能知道完成下载的时间。
        setDownloadStartTime(moduleName, System.currentTimeMillis());

        // The start time is stored before the fetch so a fast completion still finds it in
        // uploadEvent.
        downloadAsset(moduleName);
    }

    @Override
    public String getGoogleAssetPath(String moduleName) {
        log("getGoogleAssetPath---moduleName:"+moduleName);
        // A null location means the pack has no usable location yet, for example because it is not
        // downloaded.
        AssetPackLocation packLocation = AssetPackManagerFactory.getInstance(UserApp.curApp()).getPackLocation(moduleName);
        String path = "";
        if (packLocation == null) {
            logStatus(moduleName);
        } else {
            String packPath = packLocation.path();
            // Result is <pack path>/assets/<moduleName>; for pack path "/p" and module "lvl_1"
            // that is "/p/assets/lvl_1".
            File assetsFolderPath = new File(packPath, "assets");
            File filePath = new File(assetsFolderPath, moduleName);
            path = filePath.getPath();
        }
        log("getGoogleAssetPath---moduleName:"+moduleName+",path:"+path);

        // Empty string, not null, when no location exists; callers must check for it before using
        // the path.
        return path;
    }

}
