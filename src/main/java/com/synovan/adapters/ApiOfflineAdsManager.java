/*
 * Loads the offline-ad configuration once per app key on a background scheduled executor and keeps
 * the parsed ConfigRootBean in memory for getConfig. initPlatforSDK compares the app key saved in
 * shared preferences with the current one. On a mismatch it unpacks the config zip after a
 * 10-second delay and saves the new key; otherwise it checks for an existing zip and reads it at
 * once. Either branch reports success or failure through the base class and then sets hasInitAds,
 * which canRequestAds combines with isInit.
 */
package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.AppKeyHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.TaskManager;
import com.jh.utils.JsonUtil;
import com.ixnovio.api.config.bean.ConfigRootBean;
import com.ixnovio.api.utils.ApiSdkHelper;

import offlineads.OfflineAdsConfigUtil;
import app.statistics.BuglyHelper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *  api 离线广告动态配置文件 管理类
 */
public class ApiOfflineAdsManager extends SdkInitManagerBase {
    /**
     * volatile is required by the double-checked locking in getInstance, so no thread sees a
     * partly constructed instance.
     */
    private static volatile ApiOfflineAdsManager instance;
    private final String AdsCfgFileName = "AdsCfg.json";
    private final String API_OFFLINE_ADS_INIT_MESSAGE = "api_offline_ads_init_message";

    private final ScheduledExecutorService scheduledExecutorService;
    /**
     * Written on the executor thread and read from any thread through getConfig; it stays null
     * until a zip is found and AdsCfg.json parses.
     */
    private volatile ConfigRootBean mApiConfig = null;
    /**
     * Set once the scheduled task has finished, whether the config loaded or not.
     */
    private volatile boolean hasInitAds = false;//已执行过初始化流程

    // 单例
    public static ApiOfflineAdsManager getInstance() {
        if (null == ApiOfflineAdsManager.instance) {
            synchronized (ApiOfflineAdsManager.class) {
                if (null == ApiOfflineAdsManager.instance) {
                    ApiOfflineAdsManager.instance = new ApiOfflineAdsManager();
                }
            }
        }
        return ApiOfflineAdsManager.instance;
    }

    private ApiOfflineAdsManager() {
        // All init work runs on this named scheduled executor, never on the caller's thread.
        scheduledExecutorService = TaskManager.getScheduledExecutor("ad-apiads-manager");
        TAG = "Adv" + "ApiOfflineAdsManager ";
    }

    /**
     * Returns null when reading or parsing throws; the exception is posted and logged, not
     * rethrown, so callers treat null as failure.
     */
    private ConfigRootBean readApiConfig(Context context, String assetName) {
        ConfigRootBean bean = null;
        try {
            String adsConfig =
                    OfflineAdsConfigUtil.readApiConfigFile(context, assetName);
            bean = JsonUtil.fromJson(adsConfig, ConfigRootBean.class);
        } catch (Exception e){
            BuglyHelper.postCatchedException(new Throwable(
                    "TEST ERROR readApiConfig " + e.toString()));
            log("readApiConfig e : "+e.getMessage());
        }
        return bean;
    }

    /**
     * Ads are allowed while init is still pending; only hasInitAds true with isInit false blocks
     * them.
     */
    public boolean canRequestAds(){
        if (hasInitAds && !isInit()){
            //初始化流程已结束但未成功时不请求广告
            return false;
        }
        return true;
    }

    public ConfigRootBean getConfig(){
        return mApiConfig;
    }

    @Override
    public void initPlatforSDK(final Context context) {
        super.initPlatforSDK(context);
        final String initVersionMessage = SharedPreferencesUtil.getInstance()
                .getString(API_OFFLINE_ADS_INIT_MESSAGE, ""); //之前初始化的版本信息
        final String versionName =
                AppKeyHelper.getInstance().getAppKey(context);//当前版本信息
        // 没有请求过广告或者版本升级了，创建初始化离线广告文件
        final boolean currentVersionHasInit = !TextUtils.isEmpty(initVersionMessage) && TextUtils.equals(initVersionMessage,versionName);

        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                // context is captured by the task, so the null check happens when the task runs.
                if (null == context) {
                    OnInitFaile("ctx null ");
                    return;
                }
                // api 初始化参数
                ApiSdkHelper.getInstance().initParams(context);
                if (!currentVersionHasInit) {
                    // 创建api 离线广告zip 包
                    if (OfflineAdsConfigUtil.loadOfflineAdsApiConfigZip(context)) {
                        // 读 AdsCfg.json 文件到内存里面
                        mApiConfig =
                                readApiConfig(context, AdsCfgFileName);
                    }
                    // The key is saved even when the zip fails to load, so the next launch with
                    // the same key only checks for an existing zip.
                    SharedPreferencesUtil.getInstance().setString(API_OFFLINE_ADS_INIT_MESSAGE, versionName);
                } else {
                    // 之前已经初始化过,检测离线广告文件是否存在
                    if (OfflineAdsConfigUtil.isContainOfflineAdsApiConfigZip(context)) {
                        // 读 AdsCfg.json 文件到内存里面
                        mApiConfig =
                                readApiConfig(context, AdsCfgFileName);
                    }
                }

                // Success depends only on whether a config was parsed in this run.
                if (mApiConfig != null){
                    OnInitSuccess("");
                }else {
                    OnInitFaile(" mApiConfig null ");
                }

                hasInitAds = true;

                log(" init Api Ads initVersionMessage " + initVersionMessage
                        + " mApiConfig " + mApiConfig + " initVersionMessage " + initVersionMessage + " versionName " + versionName
                        + " currentVersionHasInit "+currentVersionHasInit);

            }
        }, currentVersionHasInit ? 0 : 10, TimeUnit.SECONDS);
    }
}
