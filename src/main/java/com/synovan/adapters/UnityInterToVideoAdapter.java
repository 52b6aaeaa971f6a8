/*
 * Adapts a Unity Ads placement to the rewarded adapter contract. startRequestAd reads a game id
 * and placement id from config, initialises through UnityInitManager and then loads the placement;
 * the load listener sets adLoaded and reports success once. startShowAd shows on the UI thread and
 * clears adLoaded. The show listener grants the reward only after a seen start and a completed
 * state, and each completion or show failure ends with notifyCloseVideoAd.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.utils.LogUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;

public class UnityInterToVideoAdapter extends RewardedAdapterBase {
    public static final int ADPLAT_ID = 244;
    /**
     * The only readiness flag: set by the load callback and cleared on a new init, on show, on
     * timeout and on cache clear.
     */
    private boolean adLoaded = false;
    public static final String TAG = "------Unity Inters To Video ";

    private String placementId = null;
    /**
     * True only between a show start and the next failure or new show; it gates the reward.
     */
    private volatile boolean canReportVideoComplete = false;

    public UnityInterToVideoAdapter(Context context, PlatConfig adFormatConfig, AdPlatConfig2 adPlatConfig , AdRequestListener2 adRequestListener) {
        super(context, adFormatConfig, adPlatConfig, adRequestListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public int getShowOutTime() {
        // When the flag is false or missing the show timeout is 60 s (60000 ms); otherwise the
        // base value applies.
        boolean isShow = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);
        if (!isShow) {
            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }
        return super.getShowOutTime();
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The flag is cleared only while the activity is alive.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            adLoaded = false;
        }
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        String pid = adPlatConfig.adIdVals;
        // For "gameX,placeY" gameId is "gameX" and placementId "placeY"; extra fields are ignored,
        // and a single value such as "gameX" fails the request.
        String[] split = pid.split(",");
        String gameId;
        if (split.length >= 2) {
            gameId = split[0];
            placementId = split[1];
        } else {
            return false;
        }
        log("广告开始 pid : " + placementId);
        if (TextUtils.isEmpty(placementId))
            return false;
        UnityInitManager.getInstance().initSDK(ctx, gameId, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                log("广告正在请求 placementId:" + placementId);
                // Cleared before loading so the load callback's guard lets it report success.
                adLoaded = false;
                UnityAds.load(placementId, unityAdsLoadListener);
            }

            @Override
            public void onInitFail(Object result) {
                notifyRequestAdFail(-999, "init fail");
            }
        });

        // Returns true before init finishes. An init failure is reported as a request failure.
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("startShowAd:" + placementId);
                    // Reset before each show so a flag left from an earlier playback cannot grant
                    // a reward.
                    canReportVideoComplete = false;
                    UnityAds.show(((Activity) ctx), placementId, unityAdsShowListener);
                }
            });
            // Cleared right after posting, before the show runs, so isLoaded already reports
            // false.
            adLoaded = false;
        }

    }

    private IUnityAdsLoadListener unityAdsLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s " + placementId);
            // The guard makes repeated load callbacks report success only once per request.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            // The enum ordinal serves as the numeric error code.
            notifyRequestAdFail(unityAdsLoadError.ordinal(),message);
        }
    };

    private IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            log("onUnityAdsShowFailure error: " + message);
            canReportVideoComplete = false;
            notifyShowAdError(error.ordinal(), message);
            // A show failure also closes the video so the caller is not left waiting.
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart:" + placementId);
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick:" + placementId);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            log("onUnityAdsShowComplete 广告关闭:" + placementId);
            // A seen start and a completed (not skipped) state gate the reward.
            if (canReportVideoComplete && state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            // Close is reported for every completion state, skipped ones included.
            notifyCloseVideoAd();
        }
    };


}
