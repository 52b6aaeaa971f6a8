/*
 * Loads and shows a Pangle rewarded video, either as a waterfall entry or in client-side bidding
 * when isBidding is true. startRequestAd reads the app key at index 0 and the placement id at
 * index 1 of adIdVals, then starts SDK init and loads through loadListener once init succeeds.
 * onAdLoaded keeps the ad and attaches the show callbacks. It then reads the winning eCPM, may
 * reject it below the floor, and looks up virtual ids for the child placement. setBidPlatformId or
 * setWFPlatformId then set the report flags and fill extraReportParameter before success is
 * notified. Revenue events flow from onAdReturnRevenue into reportAdRevenue, which sends purchase
 * and price reports.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import listener.AdRequestListener2;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.common.common.utils.StringUtils;
import com.jh.utils.AdPurchaseReporter;
import com.jh.utils.BiddingReportUtils;
import com.jh.utils.LogUtil;
import config.PlatConfig;
import config.AdPlatConfig2;
import config.VirIdsInfo;

import java.util.HashMap;

public class PangleRewardedAdapter extends RewardedAdapterBase {

    public final static int ADPLAT_ID = 393;
    public final static int ADPLAT_C2S_ID = 439;
    /**
     * Set only in onAdLoaded, and only with a non-null ad; isLoaded and startShowAd read it, and
     * onFinishClearCache drops it.
     */
    private PAGRewardedAd pagRewardedAd;
    /**
     * The placement id from adIdVals, used with the child placement as the key for the virtual id
     * lookup.
     */
    private String jhId;
    private String childPlacementId;
    /**
     * The winning eCPM of the latest load, reset to 0 when each load starts; the revenue callback
     * uses its own local value and never changes this field.
     */
    private double ecpm = 0;
    /**
     * Stays null when no virtual ids match the child placement, which selects the branch taken in
     * setBidPlatformId and setWFPlatformId.
     */
    private VirIdsInfo mVirIds = null;
    /**
     * Cleared at each load start and filled only when virtual ids are found;
     * getExtraReportParameter returns this same instance.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public PangleRewardedAdapter(Context context, PlatConfig adconfig,
                                 AdPlatConfig2 adPlatConfig,
                                 AdRequestListener2 adListener) {
        super(context, adconfig, adPlatConfig, adListener);
    }

    private void log(String msg) {
        String text = "PangleJH Video ";
        if (isBidding()) {
            text = "PangleJH C2S Video ";
        }
        int ad_platId = adPlatConfig.platId;
        LogUtil.LogDByDebug(ad_platId + "------" + text + msg);
    }

    @Override
    protected int getMediationType() {
        return 581;
    }

    /**
     * Returning true means only that init was requested; the load result arrives through
     * loadListener. For example, "key,pid" loads placement pid, while "key" or ",pid" returns
     * false.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVals = adPlatConfig.adIdVals;
        String[] adIdValArr = adIdVals.split(",");
        if (adIdValArr.length < 2) {
            return false;
        }

        String appkey = adIdValArr[0];
        String pid = adIdValArr[1];
        log("appkey : " + appkey);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Loading starts only after SDK init succeeds. A failed init notifies a request failure.
        PangleInitManager.getInstance().initSDK(ctx, appkey, new SdkInitManagerBase.SdkInitListener() {

            @Override
            public void onInitSucceed(Object o) {
                log("start load");
                // Per-load state is reset before loading, so values from an earlier load cannot
                // reach this load's reports.
                extraReportParameter.clear();
                ecpm = 0;
                jhId = pid;
                mVirIds = null;
                PAGRewardedRequest pagRewardedRequest = new PAGRewardedRequest(ctx);
                PAGRewardedAd.loadAd(pid, pagRewardedRequest, loadListener);
                // Bidding sends child and union bid-request reports, and waterfall sends a single
                // union request report.
                if (isBidding()) {
                    reportChildBidRequest();
                    reportUnionBidRequest();
                } else {
                    reportUnionRequest();
                }
                setRotaRequestTime();
            }

            @Override
            public void onInitFail(Object o) {
                log(" onInitFail " + o);
                notifyRequestAdFail(-999, "init fail " + o);
            }
        });
        return true;
    }

    @Override
    public boolean isCacheRequest() {
        // Always false, so each request loads a fresh ad.
        return false;
    }

    @Override
    public double getSDKPrice() {
        // Any value that is not positive yields 0; for example, an ecpm of 0 after an unparsable
        // revenue returns 0.0.
        if (ecpm > 0) {
            return ecpm;
        }
        return 0.0D;
    }

    @Override
    public boolean isLoaded() {
        boolean isReady = false;
        if (pagRewardedAd != null) {
            isReady = pagRewardedAd.isReady();
        }
        return isReady;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Only the reference is dropped; isLoaded then returns false until the next successful
        // load.
        if (pagRewardedAd != null) {
            pagRewardedAd = null;
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pagRewardedAd != null) {
                    // An ad that is not ready is skipped silently, with no show error reported
                    // from here.
                    if (pagRewardedAd.isReady()) {
                        log(" showVideo ");
                        pagRewardedAd.show(((Activity) ctx));
                    }
                }
            }
        });
    }

    private PAGRewardedAdLoadCallback loadListener = new PAGRewardedAdLoadCallback() {
        @Override
        public void onError(@NonNull PAGErrorModel pagErrorModel) {
            // Once isTimeOut is set or the activity is gone, callbacks notify nothing, so a late
            // result cannot count.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String errorMsg = "onError";
            if (pagErrorModel != null) {
                errorMsg = " onAdLoadFailed 请求失败 code:" + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
            }
            log(errorMsg);
            // The waterfall mode reports the request even on failure, while bidding mode skips
            // reportRequestAd.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(pagErrorModel.getErrorCode(),pagErrorModel.getErrorMessage());
        }

        @Override
        public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" onAdLoaded ");
            if (pagRewardedAd == null) {
                log(" ad is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ad is null");
                return;
            }
            // The parameter shadows the field, so the field is written through the outer instance.
            PangleRewardedAdapter.this.pagRewardedAd = pagRewardedAd;
            // Show callbacks are attached before the revenue checks below, which can still reject
            // this ad.
            PangleRewardedAdapter.this.pagRewardedAd.setAdInteractionCallback(new PAGRewardedAdInteractionCallback() {
                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyVideoStarted();
                }

                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel pagErrorModel) {
                    String errorMsg = "onAdShowFailed";
                    int errorCode = 0;
                    if (pagErrorModel != null) {
                        errorCode = pagErrorModel.getErrorCode();
                        errorMsg = " onAdShowFailed " + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
                    }

                    log(errorMsg);
                    notifyShowAdError(errorCode, errorMsg);
                }

                @Override
                public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
                    log(" onUserEarnedReward");
                    // A reward also counts as completion, with the reward reported first.
                    notifyVideoRewarded("");
                    notifyVideoCompleted();
                }

                @Override
                public void onUserEarnedRewardFail(@NonNull PAGErrorModel pagErrorModel) {
                    if (pagErrorModel != null) {
                        log(" onUserEarnedRewardFail " + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage());
                    }
                }

                @Override
                public void onAdClicked() {
                    log(" onAdClicked");
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    log(" onAdDismissed");
                    notifyCloseVideoAd();
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo adEcpmInfo) {
                    log(" onAdReturnRevenue " + adEcpmInfo);
                    if (adEcpmInfo == null) {
                        return;
                    }
                    // This local value shadows the ecpm field, so revenue events leave getSDKPrice
                    // unchanged.
                    double ecpm = StringUtils.parseDouble(adEcpmInfo.getRevenue(), 0.0d);
                    // fall back to the configured price when the SDK reports no revenue
                    if (!(ecpm > 0)) {
                        ecpm = getAdPrice();
                    }
                    reportAdRevenue(adEcpmInfo, ecpm);
                }
            });

            // A load without revenue info or a winning eCPM is treated as failed, with the same
            // request report rule as onError.
            PAGRevenueInfo revenue = pagRewardedAd.getPAGRevenueInfo();
            if (revenue == null) {
                log(" revenueInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "revenueInfo is null");
                return;
            }
            PAGAdEcpmInfo ecpmInfo = revenue.getWinEcpm();
            if (ecpmInfo == null) {
                log(" ecpmInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ecpmInfo is null");
                return;
            }
            log(" onAdLoaded adSourceName " + ecpmInfo.getAdnName() + " adSourceId " + ecpmInfo.getPlacement()
                    + " ecpm " + ecpmInfo.getRevenue() + " isBiddingNetwork " + ecpmInfo.getBiddingType() + " jhID " + ecpmInfo.getAdUnit());

            log(" onAdLoaded getCpm " + ecpmInfo.getCpm() + " getCurrency " + ecpmInfo.getCurrency() + " getAdFormat "
                    + ecpmInfo.getAdFormat() + " getPrecision " + ecpmInfo.getPrecision());

            // An unparsable revenue becomes 0, which is below any positive floor.
            ecpm = StringUtils.parseDouble(ecpmInfo.getRevenue(), 0.0D);
            // This floor check applies only in waterfall, when reqOpzRule is 777 and ensure is not
            // 1. For example, an ecpm of 0.5 against a floor of 1.0 fails with a request report.
            if (!isBidding() && ecpm < getBidOrWfFloorPrice() && adzConfig.reqOpzRule == 777 && adPlatConfig.ensure != 1) {
                reportRequestAd();
                notifyRequestAdFail(-999, " ecpmInfo below price ");
                return;
            }
            childPlacementId = ecpmInfo.getPlacement();
            // The lookup uses the child placement returned with the winning eCPM, together with
            // jhId.
            mVirIds = BiddingReportUtils.getInstance().getPangleVirIdsByUnionId(childPlacementId, jhId);
            if (isBidding()) {
                setBidPlatformId(ecpmInfo.getAdnName());
                // Bidding passes the eCPM as the bid price, while waterfall notifies success
                // without a price.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess();
            }
        }
    };

    /**
     * canReportData is true only when the network name is "pangle". canReportBidding follows
     * mVirIds.bidding == 1 when virtual ids exist, and is false for other networks without ids.
     * For "pangle" without ids, canReportBidding keeps its earlier value. Extra parameters are
     * written only when ids exist.
     */
    private void setBidPlatformId(String adnName) {
        if (TextUtils.equals(adnName, "pangle")) {
            if (mVirIds == null) {
                canReportData = true;
            } else {
                canReportData = true;
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }

        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }

    /**
     * Only a "pangle" winner enables data reporting and sends the request report here, with the
     * virtual id parameters added first when ids exist. Other networks disable data reporting and
     * send no request report from this path.
     */
    private void setWFPlatformId(String adnName) {
        if (TextUtils.equals(adnName, "pangle")) {
            if (mVirIds == null) {
                canReportData = true;
                reportRequestAd();
            } else {
                canReportData = true;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
            }

        } else {
            canReportData = false;
        }
    }

    public void reportAdRevenue(PAGAdEcpmInfo ecpmInfo, double ecpm) {
        // Nothing is reported without eCPM info or with a value that is not positive.
        if (ecpmInfo == null || !(ecpm > 0)) return;
        String platform = ecpmInfo.getAdnName();
        AdPurchaseReporter.PurchaseReportData reportData =
                new AdPurchaseReporter.PurchaseReportData(ecpm, adPlatConfig.platId, adzConfig.adzCode, platform);
        reportData.setPrecisionTypeStr(ecpmInfo.getPrecision());
        reportData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        reportData.setSecond_price_max(getMaxSecondPrice());
        reportData.setSecond_price_backup(getMaxSecondPriceBackUp());
        fillAdQualityReportContext(reportData);
        AdPurchaseReporter.getInstance().reportPangleAppPurchase(reportData);
        // The eCPM is scaled by one million for the price reports; for example, 0.002 becomes
        // 2000, which is then turned into a string.
        ecpm = ecpm * 1000000;
        String ecpmStr = StringUtils.doubleToString(ecpm);
        if (TextUtils.equals(platform, "pangle")) {
            // Only a "pangle" winner gets reportAdvPrice, while the union price is reported for
            // every network.
            reportAdvPrice(ecpmStr, 1);
        }
        reportUnionAdvPrice(ecpmStr);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        // The live map is returned, so callers see any later changes to it.
        return extraReportParameter;
    }

}
