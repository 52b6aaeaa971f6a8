/*
 * Loads and shows a Unity Ads rewarded placement. startRequestAd reads a game id and a placement
 * id, then initialises through UnityInitManager, and the load starts only in the init success
 * callback. The load listener sets adLoaded and reports success once per load. startShowAd shows
 * the placement on the UI thread and clears adLoaded, and the show listener maps completion to
 * reward and then close. getShowOutTime returns 60 s until a stored flag is set.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.utils.LogUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;

public class UnityRewardVideoAdapter extends RewardedAdapterBase {

    public static final int ADPLAT_ID = 642;

    /**
     * True only between a load success and the next show, timeout or cache clear; isLoaded returns
     * it directly.
     */
    private boolean adLoaded = false;

    /**
     * Shared by the init callback's load and by startShowAd, so it must be set by startRequestAd
     * before either runs.
     */
    private String placementId = null;

    public UnityRewardVideoAdapter(Context ctx, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdRequestListener2 listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    private void log(String text) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Unity Video " + text);
    }

    @Override
    public int getShowOutTime() {
        // The flag is read from shared preferences with default false; while it is absent or false
        // the show timeout is 60 * 1000 = 60000 ms, otherwise the base value is used.
        boolean isShowFlag = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);
        if (!isShowFlag) {
            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }
        return super.getShowOutTime();
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded" + adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        // The flag is reset only while ctx is an Activity that is not finishing.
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
        String[] vals = adPlatConfig.adIdVals.split(",");
        int length = vals.length;
        // both the game id and the placement id are required
        if (length < 2) {
            return false;
        }

        String gameId = vals[0];
        placementId = vals[1];

        // placementId is stored before init so the init callback loads that placement. An init
        // failure is reported as a request failure. The true return only means the request was
        // started.
        UnityInitManager.getInstance().initSDK(ctx, gameId, new SdkInitManagerBase.SdkInitListener() {

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }

            @Override
            public void onInitSucceed(Object o) {
                log("广告正在请求 placementId:" + placementId);
                // Reset before loading so that the load listener's !adLoaded check lets this load
                // report success.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                log("startShowAd:" + placementId);
                UnityAds.show((Activity) ctx, placementId, mUnityShowListener);
            }
        });
        // Cleared right after the show is posted, before it runs, so isLoaded is false while the
        // ad is shown and a new load is needed before the next show.
        adLoaded = false;
    }

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {

        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s " + placementId);
            // A repeated loaded callback for the same load reports success only once.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + error.name());
            // The error's ordinal is used as the failure code.
            notifyRequestAdFail(error.ordinal(), message);
        }
    };

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick:" + placementId);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:" + placementId);
            // Only a COMPLETED state grants the reward; a skipped ad is only reported as closed.
            if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(unityAdsShowCompletionState)) {
                // 正常播放万完成, 给用户发放激励
                log("video complete");
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {

            log("onUnityAdsShowFailure error: " + message);
            // After a show failure a close is reported as well, so the caller also sees the ad
            // end.
            notifyShowAdError(unityAdsShowError.ordinal(), message);
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart:" + placementId);
            notifyVideoStarted();
        }
    };
}
