/*
 * Wraps an AppLovin MAX rewarded ad as an adapter. startRequestAd checks the first comma-separated
 * id and the host activity, then initialises MAX through MaxSdkManager. On init success, loadAd
 * builds or reuses the MaxRewardedAd for that id, attaches review, event and revenue listeners,
 * applies retry and floor-price settings, and starts the load. A load result is handled 200 ms
 * later on the main thread, where the network, price and report ids are recorded before the
 * success is passed to the base class. Revenue callbacks feed price reports and a purchase report
 * sent 2000 ms later, while startShowAd shows only a ready ad on the UI thread.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.StringUtils;
import com.jh.bean.MaxPriceBean;
import com.jh.report.AdPriceReporter;
import com.jh.sdk.AdShowTracker;
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.AdPurchaseReporter;
import com.jh.utils.AdPurchaseReporter.PurchaseReportData;
import com.jh.utils.BiddingReportUtils;
import com.jh.utils.MaxPriceCalculator;

import config.PlatConfig;
import config.AdPlatConfig2;
import config.VirIdsInfo;
import app.sdk.bridge.MaxAdFetcherBridge;
import listener.AdRequestListener2;

import java.util.HashMap;
import java.util.UUID;

public class MaxRewardedAdapter2 extends RewardedAdapterBase {
    public static final int ADPLAT_ID = 760;

    private MaxRewardedAd rewardedAd;
    private String mPid;
    /**
     * Set from the loaded ad's child placement in the load handler and returned by
     * getAdNetworkConfig; null until a load has been handled.
     */
    private VirIdsInfo mVirIds = null;
    private String childPlacementId;
    /**
     * Revenue of the last loaded ad as MAX reports it; reset to 0 by loadAd and possibly raised to
     * the floor by isErrorMetaPrice.
     */
    private double ecpm = 0;
    //上报参数用
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Cleared on each request and set in the load handler only when the price was raised to the
     * floor or is not positive.
     */
    private String adNetWorkName = "";
    /**
     * Network of the last loaded ad; unlike adNetWorkName, startRequestAd does not clear it.
     */
    private String loadNetWorkName = "";
    /**
     * A fresh random UUID for each load, passed to MAX as the mediation_unique_id local extra.
     */
    private String mediationUniqueId;

    public MaxRewardedAdapter2(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdRequestListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    protected VirIdsInfo getAdNetworkConfig() {
        return mVirIds;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 805;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int type) {
        HashMap<String, Object> creativeInfo = new HashMap<>();
        MaxAdFetcherBridge.getInstance().putExtraCreativeInfo(creativeInfo, mPid, type);
        // Returns null rather than an empty map when the bridge adds nothing for the current pid
        // and type.
        return creativeInfo.isEmpty() ? null : creativeInfo;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    @Override
    public boolean isLoaded() {
        // Needs both an instance and MAX's own readiness; after onFinishClearCache the instance is
        // null, so this returns false.
        if (rewardedAd != null && rewardedAd.isReady()) {
            log(" isLoad true : ");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (rewardedAd != null) {
            // The listener is detached before the reference is dropped, so a late MAX callback
            // does not reach this adapter.
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // The load callbacks check isTimeOut and stop once it is set, so a result arriving after
        // this point is not reported.
        finish();
    }

    /**
     * Raises a Facebook price that came in under the floor. The floor is the extra-param MAX floor
     * when present, else the platform config price. For example, ecpm 0.5 from Facebook with a
     * floor of 1.2 sets ecpm to 1.2 and returns true; any other network, or a price at or above
     * the floor, leaves ecpm alone and returns false.
     */
    private boolean isErrorMetaPrice(String networkName) {
        double backFloorPrice;
        if (getPlatExtraParam() == null) {
            backFloorPrice = adPlatConfig.price;
        } else {
            backFloorPrice = getPlatExtraParam().getMaxFloorPrice();
        }
        if (ecpm < backFloorPrice
                && "Facebook".equalsIgnoreCase(networkName)) {
            if (ecpm < backFloorPrice) {
                ecpm = backFloorPrice;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean startRequestAd() {
        setNeedOnHiddenReLoad(true);
        // Parameters from the previous request are dropped, so exchange values put by
        // setWFPlatformId do not carry over.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // Only the first comma-separated id is used: "a,b" requests "a". A value of only commas
        // such as "," splits to an empty array and fails here, and an empty first id fails the
        // isEmpty check below.
        String[] adId = adPlatConfig.adIdVals.split(",");
        if (adId.length < 1) {
            return false;
        } else {
            final String pid = adId[0];
            log("广告开始 pid : " + pid);
            if (TextUtils.isEmpty(pid)) {
                return false;
            } else if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            } else {
                // The creative id and network name are cleared before loading, so values from a
                // previous ad are not reported for this one.
                setCreativeId("");
                adNetWorkName = "";
                // A false answer from InitAtRequest fails the request without initialising or
                // loading.
                boolean initAtRequest = MaxSdkManager.getInstance().InitAtRequest();
                if (!initAtRequest) {
                    return false;
                }
                MaxSdkManager.getInstance().setMediationProvider("max");
                // Loading waits for SDK init, so returning true only means the request was
                // started; the outcome arrives later through the base-class notify methods.
                MaxSdkManager.getInstance().initSDK(ctx, "", new SdkInitManagerBase.SdkInitListener() {
                    @Override
                    public void onInitSucceed(Object o) {
                        // An init success after the activity has finished is dropped without any
                        // notification.
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        log("onInitSucceed");
                        loadAd(pid);
                    }

                    @Override
                    public void onInitFail(Object msg) {
                        log("onInitFail: " + msg);
                        // After a timeout the init failure is not reported, since the request has
                        // already been ended by requestTimeOut.
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        notifyRequestAdFail(-999, "init fail " + msg);
                    }
                });
                return true;
            }
        }
    }

    private void loadAd(String pid) {
        // The MaxRewardedAd is reused when the same pid is requested again. It is rebuilt, with
        // the Amazon video hook attached, only for a new pid or after onFinishClearCache nulled
        // it.
        if (rewardedAd == null
                || !pid.equals(mPid)) {
            rewardedAd = MaxRewardedAd.getInstance((pid));
            AmazonAdapterManager.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        }
        mPid = pid;
        // Per-load state is reset here; isTimeOutSuccess is read again later by reportMaxValue
        // when it picks the show type.
        ecpm = 0;
        isTimeOutSuccess = false;

        // The creative id from MAX's review listener is stored and later read as creativeId by the
        // revenue and purchase reporting.
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                log(" onAdLoaded");
                // The loaded ad is handed to MaxAdFetcherBridge, as in the other callbacks that
                // receive an ad.
                MaxAdFetcherBridge.getInstance().registerMaxAd(ad);
                // Success handling runs 200 ms later on the main thread, so the timeout and
                // activity checks are repeated inside the runnable.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String networkName = "";
                        // With a null network name, networkName stays empty and loadNetWorkName
                        // keeps its previous value.
                        if (ad.getNetworkName() != null) {
                            networkName = ad.getNetworkName();
                            loadNetWorkName = ad.getNetworkName();
                        }
                        log(" Video Loaded name : " + networkName + " pid " + ad.getNetworkPlacement());
                        // The child placement id comes from the network, its placement, the zone
                        // config and mPid, and then picks the virtual ids used for the price
                        // lookups below.
                        childPlacementId = BiddingReportUtils.getInstance().getMaxBiddingReportPid(networkName, ad.getNetworkPlacement(), adzConfig, mPid, isBidding());
                        mVirIds = BiddingReportUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                        log(" Video Loaded name : " + networkName + " pid " + ad.getNetworkPlacement() + " mVirIds " + String.valueOf(mVirIds));
                        // ecpm takes the raw revenue and may be raised by isErrorMetaPrice. A
                        // Facebook fill under the floor, or a revenue of 0 or less, gets a
                        // filled-value report with the raw revenue, and only then is adNetWorkName
                        // set.
                        ecpm = ad.getRevenue();
                        if (isErrorMetaPrice(networkName)
                                || ecpm <= 0) {
                            reportFilledValueEvent(networkName, childPlacementId, ad.getRevenue());
                            adNetWorkName = networkName;
                        }
                        // setWFPlatformId sets canReportData and, for the exchange, the report
                        // parameters before the success is notified.
                        setWFPlatformId(networkName);
                        notifyWFRequestAdSuccessWithTimeOut();

                        // The price bean supplies the winning plat and the second prices stored on
                        // the base class, then reported for this child placement and pid.
                        MaxPriceBean maxPriceBean = MaxPriceCalculator.getInstance().getMaxPriceBean(ad, adzConfig, isBidding(),
                                getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), ad.getRevenue());
                        setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                        setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                        reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
                    }
                }, 200);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log("onAdLoadFailed: " + error.getMessage());
                // A failure after a timeout, or with a missing or finishing activity, is ignored;
                // otherwise the request is reported before it is failed with MAX's code and
                // message.
                if (isTimeOut) {
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                reportRequestAd();
                notifyRequestAdFail(error.getCode(), error.getMessage());
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                log(" onUserRewarded");
                // A reward callback reports completion and then the reward.
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }


            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                MaxAdFetcherBridge.getInstance().registerMaxAd(ad);
                log("  onAdDisplayFailed : ");
                // The show failure is marked as main-platform when the ad came from AppLovin
                // itself or from its exchange.
                setShowFailMainPlat(AdNetworkUtils.isMaxApplovin(ad.getNetworkName())
                        || AdNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
                notifyShowAdError(error.getCode(), error.getMessage());
            }


            @Override
            public void onAdHidden(MaxAd ad) {
                log(" onAdHidden");
                MaxAdFetcherBridge.getInstance().registerMaxAd(ad);
                notifyCloseVideoAd();
            }


            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" onAdDisplayed");
                MaxAdFetcherBridge.getInstance().registerMaxAd(ad);
                notifyVideoStarted();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log("  onAdClicked : ");
                MaxAdFetcherBridge.getInstance().registerMaxAd(ad);
                notifyClickAd();
            }
        });

        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                MaxAdFetcherBridge.getInstance().registerMaxAd(maxAd);
                log("onAdRevenuePaid ad " + maxAd);
                if (null != maxAd) {
                    double revenue = maxAd.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + revenue);
                    // Impression revenue is saved as a user value group price only when this
                    // adapter is not bidding.
                    if (!isBidding()) {
                        saveUserValueGroupPrice(revenue);
                    }
                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());

                    String maxNetworkName = maxAd.getNetworkName();
                    boolean isApplovin = AdNetworkUtils.isMaxMainNetWorkName(maxNetworkName);
                    // Price reports need a revenue above 0 and approval from canReportPurchase
                    // under this zone's price filter. The purchase report below is built either
                    // way, with isCanReport passed along.
                    boolean isCanReport = MaxPriceCalculator.canReportPurchase(maxAd.getRevenue(), MaxPriceCalculator.getAdzPlatByName(maxNetworkName), adzConfig.priceFilterMap);
                    String calUmCacheKey = ReportPidUtils.getReportPid(maxAd, adzConfig, isBidding());
                    if (isCanReport && maxAd.getRevenue() > 0) {
                        // Revenue is scaled by one million before formatting, e.g. 0.0025 gives
                        // 2500.
                        String ecpm = StringUtils.doubleToString(maxAd.getRevenue() * 1E06);
                        // AppLovin's main networks go through reportAdvPrice. Other networks are
                        // recorded under the report pid with the creative id, which reportMaxValue
                        // later reads back through getCreativeId.
                        if (isApplovin) {
                            reportAdvPrice(ecpm, 1);
                        } else {
                            AdPriceReporter.getInstance().reportPrice(calUmCacheKey,
                                    ecpm,
                                    mPid, creativeId);
                        }
                        reportUnionAdvPrice(ecpm);
                    }
                    PurchaseReportData purchaseReportData = new PurchaseReportData(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, maxNetworkName);
                    purchaseReportData.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                    purchaseReportData.setJhAdzCode(AdShowTracker.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
                    String maxCreativeId = maxAd.getCreativeId();
                    if (maxCreativeId != null) {
                        purchaseReportData.setCreativeId(maxCreativeId);
                    }
                    fillAdQualityReportContext(purchaseReportData);
                    reportMaxValue(purchaseReportData, isApplovin, calUmCacheKey, isCanReport);
                }
            }
        });

        setAutoRetry();
        backFloorPriceToMax(rewardedAd);
        mediationUniqueId = UUID.randomUUID().toString();
        rewardedAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
        rewardedAd.loadAd();

        setRotaRequestTime();
        reportUnionRequest();
    }

    /**
     * Sends the purchase report 2000 ms later on the main thread. creativeId, the second prices
     * and the show type are read when the runnable runs, not when the revenue arrived.
     */
    private void reportMaxValue(PurchaseReportData purchaseReportData,
                                boolean isApplovin,
                                String reportPid,
                                boolean isCanReport) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                purchaseReportData.setCreativeIdPrimary(creativeId);
                purchaseReportData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                purchaseReportData.setSecond_price_max(getMaxSecondPrice());
                purchaseReportData.setSecond_price_backup(getMaxSecondPriceBackUp());
                // AppLovin creatives use the id from the review listener; other networks use the
                // id AdPriceReporter holds for the report pid.
                if (isApplovin) {
                    purchaseReportData.setCreativeIdSdk(creativeId);
                } else {
                    String creativeIdSdk = AdPriceReporter.getInstance().getCreativeId(reportPid);
                    purchaseReportData.setCreativeIdSdk(creativeIdSdk);
                }
                purchaseReportData.setShowType(VideoAdHelper.getShowType(adzConfig.reqOpzRule, reLoadTime, isTimeOutSuccess));
                AdPurchaseReporter.getInstance().reportMaxAppPurchase(purchaseReportData, isCanReport);
            }
        }, 2000);
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Nothing is shown for a missing or finishing activity. Bidding prices are saved for the
        // child placement before the show is posted to the UI thread.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        AdPriceReporter.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, because the ad may be cleared
                // between the post and the run; in that case nothing is shown.
                if (rewardedAd != null
                        && rewardedAd.isReady()) {
                    rewardedAd.showAd((Activity) ctx);
                }
            }
        });

    }

    /**
     * Retry settings come from the zone's request rule and custom params; they are skipped when no
     * ad instance exists.
     */
    private void setAutoRetry() {
        if (rewardedAd != null) {
            VideoAdHelper.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, rewardedAd, adPlatConfig, adzConfig.adzCode);
        }
    }

    /**
     * AppLovin's own network and its exchange enable data reporting and report the request at
     * once; the exchange also adds platformId, isSubPlat and the parent platId to the report
     * parameters. Any other network sets canReportData to false and reports nothing here.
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

    /**
     * The floor comes from the extra params when present. Otherwise a floor is sent only when
     * custom param SetMaxIdPrice is "1", using getBidOrWfFloorPrice; a missing param defaults to
     * "0", which sets no floor.
     */
    public void backFloorPriceToMax(MaxRewardedAd rewardedAd) {
        if (getPlatExtraParam() != null) {
            log(" 设置底价 " + getPlatExtraParam().getMaxFloorPrice());
            VideoAdHelper.setVideoBackFloorPriceToMax(rewardedAd, getPlatExtraParam().getMaxFloorPrice());
        } else {
            String isSetMaxIdPrice = StringUtils.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
            if (TextUtils.equals(isSetMaxIdPrice, "1")) {
                VideoAdHelper.setVideoBackFloorPriceToMax(rewardedAd, getBidOrWfFloorPrice());
            }
        }
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    /**
     * Messages are discarded, since the body is empty.
     */
    private void log(String msg) {
    }
}
