/*
 * Loads and shows a Unity Ads interstitial for one placement. startRequestAd reads a game id and a
 * placement id and starts the SDK through UnityInitManager; only a successful init starts the
 * load. The load listener sets adLoaded once per load and reports success. startShowAd shows the
 * ad on the UI thread, and the show listener reports the impression and the click. Completion and
 * show failure are both reported as a close. getShowOutTime waits 60 seconds until a stored flag
 * turns on.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.utils.LogUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdEventListener2;

public class UnityInterstitialAdapter extends BaseInterstitialAdapter {

    public final static int ADPLAT_ID = 642;
    /**
     * Cleared before each load, after a show, on timeout and on cache clear; set only by the load
     * callback.
     */
    private boolean adLoaded = false;

    private String placementId = null;

    public UnityInterstitialAdapter(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public int getShowOutTime() {
        // Until "UNITY_IS_SHOW_FLAG" is true in shared preferences, the fixed show timeout is used
        // instead of the base value.
        boolean isShow = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);
        if (!isShow) {
            log("getShowOutTime unity set 60 s");
            // 1 * 60 * 1000 = 60000 milliseconds, that is 60 seconds.
            return 1 * 60 * 1000;
        } else {
            return super.getShowOutTime();
        }
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // If the activity is finishing, the flag is left unchanged.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        adLoaded = false;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        // Clears the loaded state before finish() is called.
        finish();
    }

    /**
     * At least two comma-separated fields are needed. Loading starts only after init succeeds.
     * An init failure is reported as a request failure after true was returned.
     */
    @Override
    public boolean startRequestAd() {
        String adIdStr = adPlatConfig.adIdVals;
        String[] adIdsStr = adIdStr.split(",");
        if (adIdsStr.length < 2) {
            return false;
        }

        String gameid = adIdsStr[0];
        // Kept in a field because startShowAd reuses it to pick the placement to show.
        placementId = adIdsStr[1];
        UnityInitManager.getInstance().initSDK(ctx, gameid, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告开始请求 placementId:" + placementId);
                // Reset before loading so that the guard in onUnityAdsAdLoaded reports success
                // just once for this load.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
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
        // Cleared right after the show task is posted, before it runs, so isLoaded() is already
        // false when this method returns.
        adLoaded = false;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Unity Interstitial " + msg);
    }

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s " + placementId);
            // A second load callback while the flag is already set does not report success again.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            // The ordinal of the load error enum is used as the failure code.
            notifyRequestAdFail(unityAdsLoadError.ordinal(), message);
        }
    };

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: " + message);
            // A failed show is reported as an error and then as a close, so the flow ends the same
            // way as a finished show.
            notifyShowAdError(unityAdsShowError.ordinal(), message);
            notifyCloseAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart  ");
            notifyShowAd();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick  ");
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete  ");
            // Every completion state ends as a close; the state itself is not checked.
            notifyCloseAd();
        }
    };
}
