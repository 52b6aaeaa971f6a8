/*
 * Adapts an AppLovin MAX app-open ad to the BaseSplashAdapter contract for a hot-start splash.
 * startRequestAd checks the activity, takes the first comma-separated id as the ad unit and
 * initialises MaxSdkManager; on success loadAd builds a fresh MaxAppOpenAd wired to the two shared
 * listener fields. The load callback records the network name, child placement id, virtual ids and
 * revenue as ecpm. It then reports success through either the bidding or the waterfall path and
 * stores second-price data. Revenue callbacks report the price at once and send a purchase report
 * two seconds later, reading creative id and second prices as they stand then.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.common.common.utils.StringUtils;
import com.jh.bean.MaxPriceBean;
import com.jh.report.AdPriceReporter;
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.AdPurchaseReporter;
import com.jh.utils.BiddingReportUtils;
import com.jh.utils.MaxPriceCalculator;

import java.util.HashMap;

import app.sdk.bridge.MaxAdFetcherBridge;
import config.AdPlatConfig2;
import config.PlatConfig;
import config.VirIdsInfo;
import listener.AdSettingsListener;

public class MaxHotSplashAdapter extends BaseSplashAdapter {

    public static final int ADPLAT_ID = 760;
    public static final int ADPLAT_C2S_ID = 859;
    private static final String TAG = "------Max HotSplash ";
    private String childPlacementId;
    private VirIdsInfo mVirIds = null;
    /**
     * Revenue of the last loaded ad; reset to 0 in loadAd, possibly raised to the floor price by
     * isErrorMetaPrice, and returned by getSDKPrice.
     */
    private double ecpm = 0;
    /**
     * Reset to "" on each request and set only in the mispriced or zero-price branch of
     * onAdLoaded, so getAdNetworkName returns "" for normally priced loads.
     */
    private String adNetWorkName = "";
    /**
     * Updated only when the loaded ad has a non-null network name, so otherwise it keeps the
     * previous load's value.
     */
    private String loadNetWorkName = "";
    /**
     * Cleared at each request start and filled by setBidPlatformId or setWFPlatformId;
     * getExtraReportParameter returns this same map instance.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private String mPid;
    private MaxAppOpenAd mMaxAppOpenAd;

    public MaxHotSplashAdapter(ViewGroup parentContainer, Context context,
                               PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdSettingsListener adSettingsListener) {
        super(parentContainer,context, adzConfig, adPlatConfig, adSettingsListener);
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public boolean isLoaded() {
        return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean startRequestAd() {
        // The context must be an Activity; any other Context type makes this cast throw.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        String pid = adPlatConfig.adIdVals;
        // For "unitA,unitB" mPid becomes "unitA"; for "," split returns an empty array and the
        // request fails here, while "" yields [""] and is caught by the isEmpty check below.
        String[] split = pid.split(",");
        if (split.length >= 1) {
            mPid = split[0];
        } else {
            return false;
        }
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        adNetWorkName = "";
        setCreativeId("");
        // A false result from InitAtRequest aborts the request before any SDK initialisation is
        // attempted.
        boolean canInit = MaxSdkManager.getInstance().InitAtRequest();
        if (!canInit) {
            return false;
        }
        MaxSdkManager.getInstance().setMediationProvider("max");
        // The request outcome arrives asynchronously: either through loadAd and maxAdListener, or
        // as notifyRequestAdFail(-999) when init fails, while this method already returned true.
        MaxSdkManager.getInstance().initSDK(ctx, "", new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                // The activity may have finished while the SDK was initialising, in which case no
                // load is started.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitSucceed");
                loadAd();
            }

            @Override
            public void onInitFail(Object result) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        // Uses childPlacementId from the most recent onAdLoaded, so this depends on a load having
        // completed first.
        AdPriceReporter.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread; if the ad is not ready nothing is
                // shown and no callback is raised here.
                if (isLoaded()) {
                    mMaxAppOpenAd.showAd();
                }
            }
        });

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    private void loadAd() {
        // Destroying the previous instance keeps a single live MaxAppOpenAd per adapter.
        if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.destroy();
            mMaxAppOpenAd = null;
        }
        ecpm = 0;
        mMaxAppOpenAd = new MaxAppOpenAd(mPid);
        mMaxAppOpenAd.setListener(maxAdListener);
        mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
        // Bidding mode reports both child and union bid requests; waterfall mode reports only the
        // union request here and the per-platform request later in setWFPlatformId.
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        }else {
            reportUnionRequest();
        }
        mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
            }
        });
        // The floor price must be applied before loadAd so it affects this load.
        backFloorPriceToMax(mMaxAppOpenAd);
        mMaxAppOpenAd.loadAd();
        setRotaRequestTime();
    }

    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // Loads arriving after the base class marked the request timed out are ignored.
            if (isTimeOut) return;
            if (ctx == null || ((Activity) ctx).isFinishing()) return;

            log("onAdLoaded ");
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);

            // This local shadows the field; the field is only assigned in the branch below.
            String adNetWorkName = "";
            if (null != maxAd.getNetworkName()) {
                adNetWorkName = maxAd.getNetworkName();
                loadNetWorkName = maxAd.getNetworkName();
            }
            log("mSplashLoadName: " + adNetWorkName);
            childPlacementId = BiddingReportUtils.getInstance().getMaxBiddingReportPid(adNetWorkName,maxAd.getNetworkPlacement(),adzConfig,mPid,isBidding());
            mVirIds = BiddingReportUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId,mPid);
            ecpm = maxAd.getRevenue();

            // isErrorMetaPrice runs first and may raise ecpm, so the ecpm <= 0 test sees the
            // adjusted value; e.g. Facebook at 0.5 with floor 1.2 sets ecpm to 1.2 and enters this
            // branch.
            if(isErrorMetaPrice(adNetWorkName) || ecpm <= 0){
                reportFilledValueEvent(adNetWorkName, childPlacementId, maxAd.getRevenue());

                MaxHotSplashAdapter.this.adNetWorkName = adNetWorkName;
            }
            if (isBidding()) {
                setBidPlatformId(adNetWorkName);
                // Bidding passes the possibly adjusted ecpm to both success notifications; the
                // waterfall path passes no price.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(adNetWorkName);
                notifyRequestAdSuccess();
            }
            // Built from the raw revenue from the ad, not from the adjusted ecpm.
            MaxPriceBean maxPriceBean = MaxPriceCalculator.getInstance().getMaxPriceBean(maxAd,adzConfig,isBidding(),getMaxPricePlatId(mVirIds),getMaxPriceAdzPlat(mVirIds),maxAd.getRevenue());
            setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
            setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
            reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (isTimeOut) return;

            if (ctx == null || ((Activity) ctx).isFinishing()) return;

            log("onAdLoadFailed: errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());

            // In waterfall mode the request is counted before the failure is reported; bidding
            // mode skips this report.
            if(!isBidding()){
                reportRequestAd();
            }
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log("onAdDisplayed: ");
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log("onAdHidden: ");
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("onAdClicked: ");
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
            log("onAdLoadFailed： errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());

            // Flags whether the failing network is AppLovin itself or its exchange.
            boolean isMainPlaform = AdNetworkUtils.isMaxApplovin(maxAd.getNetworkName()) || AdNetworkUtils.isMaxApplovinExchange(maxAd.getNetworkName());
            setShowFailMainPlat(isMainPlaform);

            notifyShowAdError(error.getCode(), error.getMessage());
        }
    };

    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);

            log("onAdRevenuePaid " + maxAd);
            if (maxAd != null) {
                String networkName = maxAd.getNetworkName();
                boolean isMainNetworkName = AdNetworkUtils.isMaxMainNetWorkName(networkName);
                // The price is reported only when the per-platform filter allows it and revenue is
                // positive, but the purchase report below is sent in every case with isCanReport
                // attached.
                boolean isCanReport = MaxPriceCalculator.canReportPurchase(maxAd.getRevenue(),MaxPriceCalculator.getAdzPlatByName(networkName),adzConfig.priceFilterMap);
                String newPid = ReportPidUtils.getReportPid(maxAd,adzConfig,isBidding());
                if (isCanReport && maxAd.getRevenue() > 0) {
                    double valueDouble = maxAd.getRevenue();
                    // Revenue is multiplied by 1,000,000 before conversion, so 0.0025 becomes
                    // 2500.
                    String adValue = StringUtils.doubleToString(valueDouble * 1000000);
                    if(isMainNetworkName){
                        reportAdvPrice(adValue, 1);
                    }else{
                        AdPriceReporter.getInstance().reportPrice(newPid, adValue, mPid, creativeId);
                    }
                    reportUnionAdvPrice(adValue);
                }

                AdPurchaseReporter.PurchaseReportData purchaseReportData = new AdPurchaseReporter.PurchaseReportData(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName);
                purchaseReportData.setPrecisionTypeStr(maxAd.getRevenuePrecision());

                // This local shadows the inherited creativeId field; the SDK's value goes into the
                // report here, while the delayed step reads the field.
                String creativeId = maxAd.getCreativeId();
                if(creativeId != null){
                    purchaseReportData.setCreativeId(creativeId);
                }
                reportMaxValue(purchaseReportData,isMainNetworkName,newPid,isCanReport);
            }
        }
    };
    private void reportMaxValue(AdPurchaseReporter.PurchaseReportData purchaseReportData, boolean isMainNetworkName,
                                String newPid, boolean isCanReport) {
        // Runs 2000 ms later on the main looper, so creative ids and second prices set during the
        // delay are included.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                purchaseReportData.setCreativeIdPrimary(MaxHotSplashAdapter.this.creativeId);
                purchaseReportData.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
                purchaseReportData.setSecond_price_max(getMaxSecondPrice());
                purchaseReportData.setSecond_price_backup(getMaxSecondPriceBackUp());
                //创意id
                if(isMainNetworkName){
                    purchaseReportData.setCreativeIdSdk(creativeId);
                }else{
                    String resultCreativeId = AdPriceReporter.getInstance().getCreativeId(newPid);
                    purchaseReportData.setCreativeIdSdk(resultCreativeId);
                }
                AdPurchaseReporter.getInstance().reportMaxAppPurchase(purchaseReportData, isCanReport);
            }
        },2000);
    }

    /**
     * Applies only to Facebook with ecpm below the floor; as a side effect ecpm is raised to the
     * floor. E.g. ecpm 0.3, floor 0.8 gives ecpm 0.8 and true; Facebook at 1.0 gives false.
     */
    private boolean isErrorMetaPrice(String name){
        double floorPrice = getBidOrWfFloorPrice();
        if(!"Facebook".equalsIgnoreCase(name) || ecpm >= floorPrice){
            return false;
        }
        ecpm = floorPrice;
        return true;
    }
    /**
     * AppLovin allows data reporting with no extra parameters; the exchange adds the exchange
     * platform id; any other network blocks data reporting and, when virtual ids are known, adds
     * their platform, zone and id.
     */
    private void setBidPlatformId(String adNetWorkName) {
        if (AdNetworkUtils.isMaxApplovin(adNetWorkName)) {
            canReportData = true;
        } else if (AdNetworkUtils.isMaxApplovinExchange(adNetWorkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            // Bid reporting is enabled only when the virtual ids mark bidding as 1.
            if (mVirIds.bidding == 1)
                canReportBidding = true;
            else
                canReportBidding = false;
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);

        }

    }



    /**
     * Only AppLovin and its exchange count the request here; any other network disables data
     * reporting without reporting the request.
     */
    private void setWFPlatformId(String networkName) {
        if (AdNetworkUtils.isMaxApplovin(networkName)) {
            canReportData = true;
            reportRequestAd();
        } else if (AdNetworkUtils.isMaxApplovinExchange(networkName)) {
            canReportData = true;
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }



    private void log(String msg) {
    }

    public void backFloorPriceToMax(MaxAppOpenAd maxAppOpenAd) {
        // A missing SetMaxIdPrice entry defaults to "0", so the floor price is pushed only when
        // the value is exactly "1".
        String setMaxIdPriceFlag =
                StringUtils.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
        if (TextUtils.equals(setMaxIdPriceFlag, "1")) {
            VideoAdHelper.setHotSplashBackFloorPriceToMax(maxAppOpenAd,getBidOrWfFloorPrice());
        }
    }


    @Override
    public double getSDKPrice() {
        return ecpm;
    }


    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        // The exchange id depends on whether this adapter runs in bidding or waterfall mode.
        return isBidding() ? 871 : 805;
    }

    @Override
    public String getLoadNetWorkName(){
        return loadNetWorkName ;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int type) {
        HashMap<String,Object> extras = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putExtraCreativeInfo(extras,mPid,type);
        // Returns null, not an empty map, when the bridge adds nothing.
        return extras.isEmpty()?null:extras;
    }
}
