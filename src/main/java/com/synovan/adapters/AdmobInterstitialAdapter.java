/*
 * Wraps a Google Mobile Ads interstitial as a platform adapter. startRequestAd builds the ad unit
 * id from the first two comma-separated config values, starts SDK init through AdmobSdkManager,
 * then loads on the UI thread with the shared load callback. That callback keeps the ad, stamps
 * the load time in seconds, reports success and attaches full-screen callbacks that forward click,
 * close, show error and the first open. isLoaded needs both a loaded flag and an ad younger than
 * one hour. startShowAd shows the kept ad on the UI thread, and onFinishClearCache drops the ad
 * and the load callback.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jh.utils.LogUtil;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener2;

public class AdmobInterstitialAdapter extends BaseInterstitialAdapter {
    //平台id
    public final static int ADPLAT_ID = 807;

    public final static int ADPLAT_ID2 = 881;
    //Admob Interstitial 广告
    private InterstitialAd mInterstitialAd;
    private boolean interstialLoaded = false;
    private boolean isShow = false;
    private  boolean isClick = false;
    private String mPid;
    //超过一个小时重新请求插屏广告数据
    private static long ONE_HOUR_TIME  =  60*60;
    /**
     * Zero means no load has been recorded yet, and isReadyShow treats that as ready.
     */
    private long mInterLoadedTime = 0;

    public AdmobInterstitialAdapter(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig,
                                    AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);

    }

    private AdRequest getRequest(){
        // Builds a fresh request on each load for the current mPid, so mPid must already be set by
        // startRequestAd.
        return AdmobManager.getInstance().getRequest(ctx,null,mPid);
    }

    /**
     * Age check on the last load. Example: loaded at second 1000, now 4700 gives delTime 3700 >
     * 3600, so false; now 4600 gives 3600, not greater, so still true.
     */
    private boolean isReadyShow(){
        boolean isReady = true;
        long curentTime = System.currentTimeMillis()/1000;
        long delTime = curentTime - mInterLoadedTime;
        LogUtil.LogE("showInterstitial time : " + delTime);
        if(mInterLoadedTime!=0&&delTime>ONE_HOUR_TIME){
            LogUtil.LogE("showInterstitial over time  ");
            isReady = false;
        }
        return isReady;
    }
    private void log(String msg) {
        String interVar = "Interstitial";
        // Only the log label changes, and only for adzCode "INTERSTITAL3".
        if(TextUtils.equals("INTERSTITAL3",adzConfig.adzCode)){
            interVar = "Home Interstitial";
        }
        String className = adPlatConfig.platId +
                "------A4g "+interVar;
        LogUtil.LogDByDebug(className + msg);
    }

    @Override
    public boolean isLoaded() {
        // A loaded ad older than one hour reports not loaded even though interstialLoaded stays
        // true.
        return interstialLoaded&&isReadyShow();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        interstialLoaded = false;
        if(mInterAdLoadListener != null){
            mInterAdLoadListener = null;
        }
        if(mInterstitialAd != null){
            mInterstitialAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Resetting the flags lets onAdLoaded accept the next ad and lets the open notification
        // fire once for this new request.
        interstialLoaded = false;
        isShow = false;
        isClick = false;

        // For adIdVals "a,b,c" the id becomes "a,b"; a value with fewer than two fields fails at
        // once.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        mPid =  ids[0]+","+ids[1];
        log("pid : "+mPid);
        if(TextUtils.isEmpty(mPid)){
            return false;
        }

        AdmobSdkManager.getInstance().initSDK(ctx, "", new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }

            @Override
            public void onInitSucceed(Object o) {
                // ctx is cast to Activity, so this path needs an Activity context; a finishing
                // Activity silently skips the load with no failure notification.
                if (ctx == null || ((Activity)ctx).isFinishing()) {
                    return;
                }
                log("loadInters mInterstitialAd : " + String.valueOf(mInterstitialAd));
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAd.load(ctx, mPid, getRequest(), mInterAdLoadListener);

                    }
                });

            }
        });



        // True only means init was started; the outcome arrives later through mInterAdLoadListener
        // or the init failure with code -999.
        return true;
    }




    /** InterstitialAdLoadCallback */
    private InterstitialAdLoadCallback mInterAdLoadListener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // Only the first loaded callback after startRequestAd is taken, because the flag is
            // cleared only there, in onAdLoadFailed and in onFinishClearCache.
            if(!interstialLoaded){
                interstialLoaded = true;
                log(" Loaded");
                mInterstitialAd = interstitialAd;
                // Seconds, matching the clock isReadyShow compares against.
                mInterLoadedTime = System.currentTimeMillis()/1000;
                if(mInterstitialAd != null){
                    String creativeId = mInterstitialAd.getResponseInfo().getResponseId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                }
                notifyRequestAdSuccess();
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                    @Override
                    public void onAdClicked() {
                        log(" onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        log(" Closed");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        log(" onAdFailedToShowFullScreenContent");
                        notifyShowAdError(adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdImpression() {
                        log(" onAdImpression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        log(" Opened");
                        // isShow keeps notifyShowAd to one call per request even if the SDK
                        // reports opening again.
                        if (!isShow){
                            notifyShowAd();
                            isShow = true;
                        }

                    }
                });

            }


        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            interstialLoaded = false;
            log("FailedToLoad = " + loadAdError.getCode() + " " + loadAdError.getMessage());
            notifyRequestAdFail(loadAdError.getCode(), loadAdError.getMessage());
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd  ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no ad is kept, nothing is shown and no error is reported.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show((Activity) ctx);

                }
            }
        });



    }

}
