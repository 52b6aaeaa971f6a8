/*
 * Serves a MAX interstitial as a rewarded-video slot in client-to-server bidding. startRequestAd
 * initializes MAX, then either loads a new MaxInterstitialAd or adopts one that an earlier,
 * timed-out request parked in MaxAdsCache under 'pid_adzKey'. requestC2STimeOut does the parking,
 * and onFinishClearCache keeps the ad alive after a timeout. Load results go through notifyAdLoad,
 * which after 500 ms records revenue as ecpm and reports success and pricing. Each show resets
 * canReportVideoComplete, and a close after display reports completion and reward.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.StringUtils;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.MaxPriceCalculator;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdRequestListener2;
import app.sdk.bridge.MaxAdFetcherBridge;

import java.util.HashMap;

public class MaxC2SInterstitialAdapter extends RewardedAdapterBase {

    public static final int ADPLAT_C2S_ID = 242;
    /**
     * Set only while an ad is parked in the cache without a creative id; creative ids generated
     * later are forwarded to that cache holder.
     */
    private MaxAdReviewListener maxCreativeIdListener;
    private String mIntersLoadName;
    private MaxInterstitialAd interstitialAd;
    private boolean isStartLoad;
    private String mPid;
    /**
     * Set true on display and false again before each show; onAdHidden rewards only while it is
     * true.
     */
    private volatile boolean canReportVideoComplete = false;
    private double ecpm = 0.0;
    /**
     * Cleared at the start of each request and filled only when the winning network is MAX's own
     * exchange.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap();

    private String loadNetWorkName = "";

    public static final String TAG = "------Max C2S Inters To Video ";

    public MaxC2SInterstitialAdapter(Context ctx, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdRequestListener2 adapterListener) {
        super(ctx, adzConfig, adPlatConfig, adapterListener);
    }

    /**
     * Creates a fresh MaxInterstitialAd for mPid and resets ecpm to 0; isStartLoad tells
     * requestC2STimeOut that a load is in flight here.
     */
    private void loadAd() {
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid);
        ecpm = 0.0;
        interstitialAd.setListener(adListener);
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, ad);
                }
            }
        });
        //兜底价格回传给max
        backFloorPriceToMax(interstitialAd);
        interstitialAd.loadAd();
    }

    /**
     * A null ad ends here with no success report, for example a cached holder that holds no ad
     * info.
     */
    private void notifyAdLoad(final MaxAd loadedAd) {
        if (null == loadedAd){
            return;
        }
        //延迟500毫秒
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs on the main thread 500 ms later, and ecpm and the network name are written inside
        // it, so getSDKPrice and getLoadNetWorkName reflect this ad only after it runs.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadedAd.getNetworkName() != null){
                    mIntersLoadName = loadedAd.getNetworkName();
                    loadNetWorkName = loadedAd.getNetworkName();
                }
                log(" Inter Loaded name : " + mIntersLoadName + " pid " + loadedAd.getNetworkPlacement());

                ecpm = loadedAd.getRevenue();
                setBidPlatformId(mIntersLoadName);
                notifyRequestAdSuccess(ecpm);

                // Pricing uses the same revenue passed to notifyRequestAdSuccess; the resulting
                // bean supplies the winning platform and the second prices that are stored and
                // reported.
                MaxPriceBean maxPriceBean = MaxPriceCalculator.getInstance().getMaxPriceBean(loadedAd,
                        adzConfig, isBidding(), getMaxPricePlatId(null),
                        getMaxPriceAdzPlat(null), loadedAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(),
                        maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), loadedAd.getNetworkPlacement(), mPid);

                log("id: " + adPlatConfig.platId + ", isBidding:" + isBidding());
            }
        }, 500);

    }

    /**
     * Only ads won by MAX's own exchange get report fields: platformId 248 from
     * getMaxExchangePlatId, isSubPlat 3 and this config's platId as parent.
     */
    private void setBidPlatformId(String name) {
        if (AdNetworkUtils.isMaxApplovinExchange(name)){ //自有交易
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    //max inter add sdk floor price
    public void backFloorPriceToMax(MaxInterstitialAd interstitialAd) {
        // Floor pricing is opt-in: only a SetMaxIdPrice custom param of exactly '1' applies it,
        // and a missing or any other value leaves it off.
        String isPriceToMax = StringUtils.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
        if (TextUtils.equals(isPriceToMax, "1")){
            VideoAdHelper.setIntBackFloorPriceToMax(interstitialAd, getBidOrWfFloorPrice());
        }
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int type) {
        HashMap<String, Object> extraParameter = new HashMap<String, Object>();
        MaxAdFetcherBridge.getInstance().putExtraCreativeInfo(extraParameter, mPid, type);
        // Returns null rather than an empty map when the bridge adds nothing.
        return extraParameter.isEmpty() ? null : extraParameter;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 248;
    }

    @Override
    public double getSDKPrice() {
        // Negative revenue maps to 0, so -1.0 reports 0 while 0.5 reports 0.5.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }

    /**
     * True while a cached ad for this pid and adz key exists but is still loading, meaning a
     * timed-out request's load has not finished.
     */
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String[] temps = adPlatConfig.adIdVals.split(",");
        // Length 0 happens when adIdVals is only commas, since ',' splits to an empty array; an
        // empty string splits to one empty entry, which the isEmpty check catches.
        if (temps.length < 1){
            return false;
        }
        String pid = temps[0];
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        MaxAdsHolder maxAdsHolder = MaxAdsCache.getMaxAds(pid + "_" + getPlatAdzCodeAdzTypeKey());
        if (maxAdsHolder == null) {
            return false;
        } else {
            return !maxAdsHolder.isLoadAds();
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interstitialAd != null){
            // After a timeout the ad keeps its listener and reference, since requestC2STimeOut
            // parks it in MaxAdsCache for reuse by a later request.
            if (!isTimeOut){ //释放资源
                interstitialAd.setListener(null);
                interstitialAd = null;
            }
        }
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        // Parks the ad only if a load started here; a later startRequestAd with the same key can
        // adopt it.
        if (isStartLoad && interstitialAd != null){
            String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            MaxAdsHolder maxAdsHolder = new MaxAdsHolder(key, interstitialAd);
            if (!TextUtils.isEmpty(creativeId)){
                maxAdsHolder.setCreativeId(creativeId);
            } else {
                // With no creative id yet, the holder becomes the target of the review listener
                // set in loadAd, so it receives the id once generated.
                maxCreativeIdListener = maxAdsHolder;
            }
            MaxAdsCache.putMaxAds(key, maxAdsHolder);
        }
    }

    @Override
    public boolean startRequestAd() {
        if (extraReportParameter.size() > 0){
            extraReportParameter.clear();
        }
        // Reset so that a timeout before this request starts loading parks nothing.
        isStartLoad = false;
        String[] temps = adPlatConfig.adIdVals.split(",");
        if (temps.length < 1){
            return false;
        }
        mPid = temps[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx must be an Activity, since it is cast here and again for showing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }

        MaxSdkManager.getInstance().setMediationProvider("max");
        MaxSdkManager.getInstance().initSDK(ctx, "", new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                // Checked again because init can finish after the request timed out or the
                // activity began finishing; in either case no load starts.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                log("onInitSucceed");
                String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxAdsHolder maxAdsHolder = MaxAdsCache.getMaxAds(key);
                // With no holder a new ad loads; a holder that has not finished loading leads to
                // no load and no callback from this request.
                if (maxAdsHolder == null){
                    loadAd();
                } else {
                    if (maxAdsHolder.isLoadAds() && maxAdsHolder.getInterstitialAd() != null){
                        // The adopted ad is removed from the cache and rebound to this adapter's
                        // listener, so its later display and close events reach this instance.
                        MaxAdsCache.removeMaxAds(key);
                        interstitialAd = maxAdsHolder.getInterstitialAd();
                        interstitialAd.setListener(adListener);
                        if (!TextUtils.isEmpty(maxAdsHolder.getCreativeId())){
                            setCreativeId(maxAdsHolder.getCreativeId());
                        } else {
                            maxAdsHolder.setMaxAdReviewListener(new MaxAdReviewListener() {
                                @Override
                                public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                                    setCreativeId(creativeId);
                                }
                            });
                        }
                        // Success is reported from the holder's stored ad info through the same
                        // 500 ms path as a fresh load.
                        notifyAdLoad(maxAdsHolder.getAdInfo());
                    }
                }
            }

            @Override
            public void onInitFail(Object error) {
                log("onInitFail");
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    /**
     * max inter
     *
     */
    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log("onAdLoaded");
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            notifyAdLoad(maxAd);
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            log( "onAdLoadFailed: " + maxError.getMessage());
            notifyRequestAdFail(maxError.getCode(), maxError.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log("onAdDisplayed");
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            // Marks the ad as shown, so closing it counts as watched.
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log("onAdHidden");
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            // A close after display reports completion and an empty reward; a close without a
            // display reports only the close.
            if (canReportVideoComplete){
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("onAdClicked");
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            log(" onAdDisplayFailed :" + maxError.getMessage());
            notifyShowAdError(maxError.getCode(), maxError.getMessage());
        }
    };

    private void log(String msg) {
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset before each show so a close without a new display gives no reward; showAd
                // is called only when the ad is ready, otherwise nothing happens here.
                canReportVideoComplete = false;
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd((Activity) ctx);
                }
            }
        });
    }
}
