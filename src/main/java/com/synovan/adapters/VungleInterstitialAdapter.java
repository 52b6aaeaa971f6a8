/*
 * Requests and plays a Vungle interstitial for the splash flow. startRequestAd reads an app id and
 * a placement id and asks VungleInitManager to initialize the SDK; loadAd runs only from the init
 * success callback, and init failure is reported as -999. The InterstitialAdListener translates
 * Vungle load, impression, click, end and play-failure events into the base class notify calls.
 * startShowAd plays the ad on the UI thread only when isLoaded reports it playable.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

public class VungleInterstitialAdapter extends BaseSplashAdapter {
    public static final int ADPLAT_ID = 111;
    private static final String TAG = "------Vungle HotSplash ";
    private String mPid;
    private InterstitialAd mInterstitialAd;

    public VungleInterstitialAdapter(ViewGroup viewGroup, Context context, config.PlatConfig platformAdzConfig, config.AdPlatConfig2 adPlatConfig, listener.AdSettingsListener adSettingsListener) {
        super(viewGroup, context, platformAdzConfig, adPlatConfig, adSettingsListener);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
    }

    @Override
    public boolean startRequestAd() {
        if(ctx==null || ((Activity)ctx).isFinishing()){
            return false;
        }

        // Two ids are required, in the order appId,placementId: "app1,pl1" gives appID app1 and
        // mPid pl1. split drops trailing empty strings, so "app1," yields one element and fails
        // here, while ",pl1" passes this check and fails the empty test below.
        String[] mIDList = adPlatConfig.adIdVals.split(",");
        if (mIDList.length < 2) {
            return false;
        }
        String appID = mIDList[0];
        mPid = mIDList[1];
        log("广告开始 ");
        log("appid: " + appID + " placementId:" + mPid);
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(mPid)) {
            log("ID 填写异常");
            return false;
        }

        // Returning true only means initialization was started; the load outcome is reported later
        // through the listener.
        VungleInitManager.getInstance().initSDK(ctx, appID, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object obj) {
                loadAd();
            }

            @Override
            public void onInitFail(Object obj) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    private void loadAd() {
        AdConfig adConfig = new AdConfig();
        // A new ad object is created for each load, replacing any previous one.
        mInterstitialAd = new InterstitialAd(ctx, mPid, adConfig);
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoaded ");
                // Falls back to an empty creative id when no ad object is given.
                String creativeID = baseAd != null ? baseAd.getCreativeId() : "";
                setCreativeId(creativeID);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                // Show is reported on impression, not when play is called.
                notifyShowAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToPlay:" + vungleError.getErrorMessage());
                // A play failure is reported as a show error and then as a close, so the caller is
                // released the same way as after onAdEnd.
                notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            }
        });

        mInterstitialAd.load();
    }

    //显示广告
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx==null || ((Activity)ctx).isFinishing()){
            return;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // canPlayAd decides readiness, so an ad that loaded but can no longer play counts as not
        // loaded.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    private void showSplashAd(){
        if(isLoaded()){
            log("showSplashAd ");
            mInterstitialAd.play(ctx);
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
