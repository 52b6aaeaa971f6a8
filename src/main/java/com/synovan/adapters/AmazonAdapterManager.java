/*
 * Attaches APS bid data to AdMob or MAX ad requests. Every entry point splits the placement's
 * comma-separated amazonIds and initializes the APS SDK through AmazonSdkManager with the first
 * entry. The second entry is used as the slot id only after init succeeds. The AdMob path writes a
 * bundle into the caller's AdRequest.Builder, while the MAX paths hand off to per-format Init
 * listeners; a failed init adds nothing.
 */
package com.synovan.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent;
import com.amazon.admob_adapter.APSAdMobCustomVideoEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.AdRequest;
import com.jh.utils.LogUtil;

import config.PlatConfig;

public class AmazonAdapterManager {
    private static final String TAG = "AmazonManager  ";
    private static AmazonAdapterManager instance;

    public static AmazonAdapterManager getInstance() {
        if (instance == null) {
            synchronized (AmazonAdapterManager.class) {
                if (instance == null) {
                    instance = new AmazonAdapterManager();
                }
            }
        }
        return instance;
    }

    private AmazonAdapterManager() {
    }

    final void log(String msg) {
        LogUtil.LogDByDebug(TAG + "---" + msg);
    }

    /**
     * Bundles are added inside the init callback, so they reach the request only if that callback
     * runs before the builder is built. An empty amazonIds returns at once and leaves the request
     * untouched.
     */
    public void addAmazonBundle(Context context, config.PlatConfig config, AdRequest.Builder admobRequest, String platId) {
        if (TextUtils.isEmpty(config.amazonIds)) {
            return;
        }

        // For 'appId,slotId', ids[0] is 'appId' and ids[1] is 'slotId'; the success branches read
        // ids[1], so both entries are needed.
        String[] ids = config.amazonIds.split(",");
        String pid = ids[0];

        AmazonSdkManager.getInstance().initSDK(context, pid, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object result){
                // Any adzType other than banner, interstitial or video adds no extras.
                if (config.adzType == PlatConfig.ADZ_TYPE_BANNER) {
                    String amazonIds = ids[1];
                    log(" addAmazonBundle amazonIds: " + amazonIds);
                    // Banner bids use a fixed 320 by 50 size; every bundle also carries platId
                    // under admobUnionId.
                    Bundle bundle = DTBAdUtil.createAdMobBannerRequestBundle(amazonIds, 320, 50);
                    bundle.putString("admobUnionId", platId);
                    // The same bundle is registered both as custom-event extras for the format's
                    // event class and as network extras for the shared APSAdMobCustomEvent class.
                    admobRequest.addCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class, bundle).addNetworkExtrasBundle(APSAdMobCustomEvent.class, bundle);
                } else if (config.adzType == PlatConfig.ADZ_TYPE_INTERSTITIAL) {
                    String amazonIds = ids[1];
                    log(" addAmazonBundle amazonIds: " + amazonIds);
                    Bundle bundle = DTBAdUtil.createAdMobInterstitialRequestBundle(amazonIds);
                    bundle.putString("admobUnionId", platId);
                    admobRequest.addCustomEventExtrasBundle(APSAdMobCustomInterstitialEvent.class, bundle).addNetworkExtrasBundle(APSAdMobCustomEvent.class, bundle);
                } else if (config.adzType == PlatConfig.ADZ_TYPE_VIDEO) {
                    String amazonIds = ids[1];
                    log(" addAmazonBundle amazonIds: " + amazonIds);
                    Bundle bundle = DTBAdUtil.createAdMobInterstitialRequestBundle(amazonIds);
                    bundle.putString("admobUnionId", platId);
                    // Video reuses the interstitial bundle but registers both copies as network
                    // extras only.
                    admobRequest.addNetworkExtrasBundle(APSAdMobCustomVideoEvent.class, bundle).addNetworkExtrasBundle(APSAdMobCustomEvent.class, bundle);
                }
            }
            // A failed APS init is ignored: nothing is added and no error is passed on.
            @Override
            public void onInitFail(Object error){}
        });
    }

    /**
     * The three MAX variants share one shape: skip when amazonIds is empty, init APS with ids[0],
     * then let the format's Init listener bid with ids[1] once init succeeds.
     */
    public void addMaxAmazonBanner(Context context, config.PlatConfig config, MaxAdView bannerAd) {
        if (TextUtils.isEmpty(config.amazonIds)) {
            return;
        }

        String[] ids = config.amazonIds.split(",");
        AmazonSdkManager.getInstance().initSDK(context, ids[0], new AmazonMaxBannerInit(this, ids, context, bannerAd));
    }

    public void addMaxAmazonInterstitial(Context context, config.PlatConfig config, MaxInterstitialAd interstitialAd) {
        if (TextUtils.isEmpty(config.amazonIds)) {
            return;
        }

        String[] ids = config.amazonIds.split(",");
        AmazonSdkManager.getInstance().initSDK(context, ids[0], new AmazonMaxInterstitialInit(this, context, ids, interstitialAd));
    }

    public void addMaxAmazonVideo(Context context, config.PlatConfig config, MaxRewardedAd rewardedAd) {
        if (TextUtils.isEmpty(config.amazonIds)) {
            return;
        }

        String[] ids = config.amazonIds.split(",");
        AmazonSdkManager.getInstance().initSDK(context, ids[0], new AmazonMaxVideoInit(this, context, ids, rewardedAd));
    }
}
