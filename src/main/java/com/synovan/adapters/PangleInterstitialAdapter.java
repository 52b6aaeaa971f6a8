/*
 * Loads and shows a Pangle interstitial in either waterfall or bidding (C2S) mode. startRequestAd
 * splits the configured ids, initializes Pangle through PangleInitManager, resets per-request
 * state and starts a load. loadListener checks the loaded ad, its revenue info and its winning
 * ecpm, and in waterfall mode applies a floor check. It then looks up virtual ids for the winning
 * child placement and notifies success. setBidPlatformId and setWFPlatformId decide which reports
 * are allowed. Interaction callbacks forward show, click, close and revenue events. ecpm, jhId,
 * mVirIds and extraReportParameter are shared by the request, the load callback and reporting.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

import com.common.common.utils.StringUtils;
import com.jh.utils.AdPurchaseReporter;
import com.jh.utils.BiddingReportUtils;
import com.jh.utils.LogUtil;

import config.PlatConfig;
import config.AdPlatConfig2;
import config.VirIdsInfo;
import listener.AdEventListener2;

import java.util.HashMap;

public class PangleInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_ID = 393;
    public static final int ADPLAT_C2S_ID = 439;
    /**
     * Winning revenue from the latest load, reset to 0 when each load starts.
     */
    private double ecpm = 0.00d;
    private PAGInterstitialAd pagInterstitialAd;
    /**
     * Virtual ids for the winning child placement. It stays null when the lookup finds none, and
     * then no id fields are added to the report parameters.
     */
    private VirIdsInfo mVirIds = null;
    /**
     * Cleared when each load starts, filled by the platform-id setters, and handed out by
     * reference through getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * The pid of the current request. It is used with the child placement to look up mVirIds.
     */
    private String jhId;
    private String childPlacementId;
    /**
     * One listener serves every request. Both callbacks drop results that arrive after a timeout
     * or once the activity is finishing. They cast ctx to Activity, so ctx must be an Activity.
     */
    private PAGInterstitialAdLoadCallback loadListener = new PAGInterstitialAdLoadCallback() {
        @Override
        public void onError(@NonNull PAGErrorModel model) {
            if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            String msg = "onError";
            if(model != null){
                msg = " onAdLoadFailed 请求失败 code:" + model.getErrorCode() + " msg " + model.getErrorMessage();
            }
            log(msg);

            // Waterfall mode reports the request before notifying the failure; bidding mode only
            // notifies.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(model.getErrorCode(), model.getErrorMessage());
        }

        @Override
        public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
            if(isTimeOut || ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log(" onAdLoaded ");
            if(pagInterstitialAd == null){
                log(" ad is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ad is null");
                return;
            }
            // The ad is stored and its interaction callback attached before the revenue checks
            // below run.
            PangleInterstitialAdapter.this.pagInterstitialAd = pagInterstitialAd;
            PangleInterstitialAdapter.this.pagInterstitialAd.setAdInteractionCallback(new PAGInterstitialAdInteractionCallback() {
                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyShowAd();
                }

                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel model) {
                    String msg = "onAdShowFailed";
                    int code = 0;
                    if(model != null){
                        msg = " onAdShowFailed " + model.getErrorCode() + " msg " + model.getErrorMessage();
                        code = model.getErrorCode();
                    }
                    log(msg);
                    notifyShowAdError(code, msg);
                }

                @Override
                public void onAdClicked() {
                    log("onAdClicked");
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    log("onAdDismissed");
                    notifyCloseAd();
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo ecpmInfo) {
                    log(" onAdReturnRevenue " + ecpmInfo);
                    if (ecpmInfo == null) {
                        return;
                    }
                    // The revenue string is parsed with 0 as the fallback. Zero, a negative value
                    // or an unparsable string falls back to getAdPrice; for example, "0" reports
                    // the configured price.
                    double ecpm = StringUtils.parseDouble(ecpmInfo.getRevenue(), 0);
                    if(!(ecpm > 0)){
                        ecpm = getAdPrice();
                    }
                    reportAdRevenue(ecpmInfo, ecpm);
                }
            });
            // A load without revenue info, or without a winning ecpm, is reported as a failure
            // with code -999.
            PAGRevenueInfo revenueInfo = PangleInterstitialAdapter.this.pagInterstitialAd.getPAGRevenueInfo();
            if(revenueInfo == null){
                log(" revenueInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "revenueInfo is null");
                return;
            }

            PAGAdEcpmInfo ecpmInfo = revenueInfo.getWinEcpm();
            if(ecpmInfo == null){
                log(" ecpmInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ecpmInfo is null");
                return;
            }

            log(" onAdLoaded adSourceName " + ecpmInfo.getAdnName() + " adSourceId " + ecpmInfo.getPlacement() + " ecpm " + ecpmInfo.getRevenue() + " isBiddingNetwork "
                    + ecpmInfo.getBiddingType() + " jhID " + ecpmInfo.getAdUnit());
            log(" onAdLoaded getCpm " + ecpmInfo.getCpm() + " getCurrency " + ecpmInfo.getCurrency() + " getAdFormat " + ecpmInfo.getAdFormat() + " getPrecision " + ecpmInfo.getPrecision());

            ecpm = StringUtils.parseDouble(ecpmInfo.getRevenue(), 0);

            if(!isBidding()){
                // Only waterfall loads are rejected on price, and only when reqOpzRule is 777 and
                // ensure is not 1. Example: ecpm 0.5 against a floor of 1.0 with ensure 0 fails;
                // with ensure 1 the same load succeeds.
                if (ecpm < getBidOrWfFloorPrice()){
                    if (adzConfig.reqOpzRule == 777
                            && adPlatConfig.ensure != 1){
                        reportRequestAd();
                        notifyRequestAdFail(-999, " ecpmInfo below price ");
                        return;
                    }
                }
            }


            childPlacementId = ecpmInfo.getPlacement();

            // This lookup must run before setBidPlatformId or setWFPlatformId, because both read
            // mVirIds.
            mVirIds = BiddingReportUtils.getInstance().getPangleVirIdsByUnionId(childPlacementId, jhId);

            // Bidding passes ecpm with the success and reports the union bid success; waterfall
            // reports success without a price.
            if (isBidding()) {
                setBidPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess();
            }
        }
    };

    public PangleInterstitialAdapter(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    /**
     * Only a winning source named "pangle" allows data reporting and reports the request. The
     * virtual-id fields are added only when mVirIds was found. Any other source turns reporting
     * off and skips the request report.
     */
    private void setWFPlatformId(String sourceName) {
        if(!TextUtils.equals(sourceName, "pangle")){
            canReportData = false;
            return;
        }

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
    }

    /**
     * canReportData is true only when the winning source is "pangle". When mVirIds is found,
     * canReportBidding follows mVirIds.bidding == 1 and the id fields are added, whatever the
     * source. When it is null and the source is "pangle", canReportBidding is left as it was.
     */
    private void setBidPlatformId(String sourceName) {
        if(!TextUtils.equals(sourceName, "pangle")){
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
                if(mVirIds.bidding == 1){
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
            return;
        }

        if (mVirIds == null) {
            canReportData = true;
        } else {
            canReportData = true;
            if(mVirIds.bidding == 1){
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

    @Override
    public boolean isLoaded() {
        // Ready only while an ad is stored and the SDK reports it ready; onFinishClearCache drops
        // the stored ad.
        return pagInterstitialAd != null && pagInterstitialAd.isReady();
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adsId = adPlatConfig.adIdVals;
        // adIdVals must hold "appKey,pid". For example, "k1,123" gives appKey "k1" and pid "123".
        // Parts after the second are ignored. Fewer than two parts, or an empty part, returns
        // false and no request starts.
        String[] strings = adsId.split(",");
        if (strings.length >= 2) {
            String appKey = strings[0];
            final String pid = strings[1];
            log("appkey : " + appKey);
            log("pid : " + pid);
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
                return false;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // Loading starts only after Pangle init succeeds. The method returns true as soon as
            // init is requested, so an init failure arrives later as a request failure with code
            // -999.
            PangleInitManager.getInstance().initSDK(ctx, appKey, new SdkInitManagerBase.SdkInitListener() {
                @Override
                public void onInitSucceed(Object result) {
                    log("start load");
                    // Per-request state is reset before loading, so values from the previous load
                    // don't reach this load's reports.
                    extraReportParameter.clear();
                    ecpm = 0;
                    jhId = pid;
                    mVirIds = null;
                    PAGInterstitialRequest request = new PAGInterstitialRequest(ctx);
                    PAGInterstitialAd.loadAd(pid, request, loadListener);

                    if (isBidding()) {
                        reportChildBidRequest();
                        reportUnionBidRequest();
                    } else {
                        reportUnionRequest();
                    }
                    setRotaRequestTime();
                }

                @Override
                public void onInitFail(Object result) {
                    log(" onInitFail ");
                    notifyRequestAdFail(-999, "init fail");
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // The show runs on the UI thread, and readiness is checked again inside the runnable
        // because the ad may be cleared before it runs.
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pagInterstitialAd != null && pagInterstitialAd.isReady()) {
                    log(" showInterstitial ");
                    pagInterstitialAd.show((Activity) ctx);
                }
            }
        });
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if(pagInterstitialAd != null) {
            pagInterstitialAd = null;
        }
    }

    /**
     * 获取sdk返回的竞胜价格
     */
    @Override
    public double getSDKPrice() {
        // A zero or negative ecpm is reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    public void reportAdRevenue(PAGAdEcpmInfo ecpmInfo, double ecpm){
        // Nothing is reported without ecpm info or a positive price.
        if (ecpmInfo == null || !(ecpm > 0)) {
            return;
        }

        String adNetworkName = ecpmInfo.getAdnName();
        AdPurchaseReporter.PurchaseReportData purchaseReportData = new AdPurchaseReporter.PurchaseReportData(ecpm, adPlatConfig.platId, adzConfig.adzCode, adNetworkName);
        purchaseReportData.setPrecisionTypeStr(ecpmInfo.getPrecision());
        purchaseReportData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        purchaseReportData.setSecond_price_max(getMaxSecondPrice());
        purchaseReportData.setSecond_price_backup(getMaxSecondPriceBackUp());
        fillAdQualityReportContext(purchaseReportData);
        AdPurchaseReporter.getInstance().reportPangleAppPurchase(purchaseReportData);
        // The price is scaled by 1,000,000; for example, 0.002 becomes 2000 before
        // StringUtils.doubleToString formats it.
        String cpm = StringUtils.doubleToString(ecpm * 1000000);

        // The ad price is reported only when the winning network is "pangle"; the union price is
        // always reported.
        if(TextUtils.equals(adNetworkName, "pangle")){
            reportAdvPrice(cpm, 1);
        }
        reportUnionAdvPrice(cpm);
    }

    private void log(String msg) {
        String platId;
        // The log prefix marks C2S bidding apart from waterfall.
        if (isBidding()) {
            platId = adPlatConfig.platId + "------PangleJH C2S Inter ";
        } else {
            platId = adPlatConfig.platId + "------PangleJH Inter ";
        }
        LogUtil.LogDByDebug(platId + msg);
    }

    @Override
    protected int getMediationType() {
        // This value is also written as isSubPlat in the report parameters.
        return 581;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }
}
