/*
 * Loads and plays an interstitial through the Vungle SDK. startRequestAd reads "appId,placementId"
 * from adIdVals, keeps the placement id in a field and asks VungleInitManager to initialise. When
 * init succeeds, loadAd creates a new InterstitialAd whose listener maps load, impression, click,
 * play-failure and end events to the base adapter's notify calls. startShowAd plays the ad on the
 * UI thread if it is loaded at that moment.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;

public class VungleInterstitialAdapter2 extends BaseInterstitialAdapter {

    public final static int ADPLAT_ID = 111;

    private InterstitialAd mInterstitialAd;
    /**
     * Written by startRequestAd and read by loadAd, so a load uses the placement id from the most
     * recent request.
     */
    private String placementId =null;

    public VungleInterstitialAdapter2(Context context, config.PlatConfig adConfig, config.AdPlatConfig2 adPlatConfig2, listener.AdEventListener2 adListener) {
        super(context, adConfig, adPlatConfig2, adListener);
    }


    private void log(String msg){
        String logString = adPlatConfig.platId + "------Vungle Interstitial " ;
        LogUtil.LogDByDebug(logString + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut(){
        // A timeout is only logged, and no ad or state is cleared.
        log(" requestTimeOut 超时");
    }

    @Override
    public boolean isLoaded() {
        // Loaded means an ad object exists and the SDK reports that it can play.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public boolean startRequestAd() {
        String appId = "";
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // Fewer than two comma-separated parts, such as "abc", fails the request before any SDK
        // call.
        if (adIds.length < 2) {
            return false;
        }

        appId = adIds[0];
        placementId = adIds[1];
        log("广告开始" + " appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // ctx is later cast to Activity, so a null or finishing Activity stops the request.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }

        // Returns true once init is requested. A failed init is reported as a request failure.
        VungleInitManager.getInstance().initSDK(ctx, appId, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                // The failure uses the fixed code -999 and the message "init fail", and the init
                // result object is not passed on.
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }


    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loaded check is repeated on the UI thread. If it fails, nothing is played
                // and nothing is reported.
                if (isLoaded()) {
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }

    private void loadAd() {
        // Each load builds a new InterstitialAd with a default AdConfig, replacing the reference
        // to any earlier one.
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdStart(@NonNull BaseAd ad) {
            }

            @Override
            public void onAdEnd(@NonNull BaseAd ad) {
                // 广告关闭
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(@NonNull BaseAd ad) {
                // 广告点击
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd ad, @NonNull com.vungle.ads.VungleError origError) {
                // 广告渲染（展示失败）失败回调
                log("onAdFailedToPlay " + origError.getErrorMessage());
                // A play failure reports a show error and then a close, so the caller sees the ad
                // end.
                notifyShowAdError(origError.getCode(),origError.getErrorMessage());
                notifyCloseAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd ad, @NonNull com.vungle.ads.VungleError origError) {
                // 广告加载失败回调
                log("onAdFailedToLoad " + origError.getErrorMessage());
                //广告请求失败
                notifyRequestAdFail(origError.getCode(),origError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(@NonNull BaseAd ad) {
                // 广告加载完成回调
                log("onAdLoad ");
                // The creative id is recorded before success is reported, using an empty string
                // when ad is null.
                String creativeId = ad != null ? ad.getCreativeId() : "";
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdImpression(@NonNull BaseAd ad) {
                // 广告展示回调
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd ad) {
            }
        });
        // Loading starts only after the listener is attached, so its load result reaches this
        // listener.
        mInterstitialAd.load();
    }

}
