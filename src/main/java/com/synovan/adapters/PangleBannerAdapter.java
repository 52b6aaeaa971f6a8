/*
 * Loads and shows a 320x50 Pangle banner in waterfall or client-side bidding mode, chosen by
 * isBidding. startRequestAd checks the ids and starts PangleInitManager if it is not ready,
 * returning false that time. Otherwise it resets per-request state and calls PAGBannerAd.loadAd
 * with loadListener. On load, loadListener stores the ad, attaches show, click and revenue
 * callbacks, reads the winning ecpm and looks up virtual ids for the winning child placement. It
 * then fills extraReportParameter through setWFPlatformId or setBidPlatformId before announcing
 * success. startShowAd wraps the banner in a centred layout.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.StringUtils;
import com.jh.utils.AdPurchaseReporter;
import com.jh.utils.BiddingReportUtils;
import com.jh.utils.LogUtil;

import java.util.HashMap;

public class PangleBannerAdapter extends BannerAdapterBase {
    private String childPlacementId;
    private View bannerView;
    private PAGBannerAd pagBannerAd;

    /**
     * Winning revenue parsed on load; 0 when the value is missing or cannot be parsed, and reset
     * at each request.
     */
    private double ecpm = 0;
    /**
     * Virtual ids for the winning child placement; null from the start of each request until a
     * load finds them.
     */
    private config.VirIdsInfo mVirIds = null;
    /**
     * Placement id of the current request, passed along with the child placement to the virtual-id
     * lookup.
     */
    private String jhId;
    //广告平台ID
    public static final int ADPLAT_ID = 393;
    /**
     * 393 + 46 = 439.
     */
    public static final int ADPLAT_C2S_ID = ADPLAT_ID + 46;
    /**
     * Cleared at each request and filled after a load, then read by the base class through
     * getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();


    public PangleBannerAdapter(ViewGroup rootView, Context context, config.PlatConfig adzConfig, config.AdPlatConfig2 adPlatConfig, listener.AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);

    }

    private void log(String content) {
        String tag = this.adPlatConfig.platId + "------PangleJH Banner ";
        if (isBidding()) {
            tag = this.adPlatConfig.platId + "------PangleJH C2S Banner ";
        }
        LogUtil.LogDByDebug(tag + content);
    }

    /**
     * In waterfall mode data is reported only when the winning network is "pangle". The request
     * report is sent either way for a pangle winner, with extra parameters only when virtual ids
     * were found.
     */
    private void setWFPlatformId(String adnName) {
        if (TextUtils.equals(adnName, "pangle")) {
            canReportData = true;
            if (mVirIds == null) {
                reportRequestAd();
            } else {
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

    /**
     * In bidding mode canReportData follows whether "pangle" won, and canReportBidding follows
     * mVirIds.bidding == 1. If "pangle" won but no virtual ids were found, canReportBidding keeps
     * its earlier value.
     */
    private void setBidPlatformId(String adnName) {
        if (TextUtils.equals(adnName, "pangle")) {
            canReportData = true;
            if (mVirIds == null) {
                return;
            }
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
        } else {
            canReportData = false;
            // When another network won and no virtual ids exist, bidding reports are turned off.
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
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

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected int getMediationType() {
        return 581;
    }

    @Override
    public double getSDKPrice() {
        // A zero or negative ecpm is reported as a price of 0.
        return ecpm > 0 ? ecpm : 0d;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        if (loadListener != null) {
            loadListener = null;
        }
        // The ad is destroyed and cleared, so a later startShowAd adds no view.
        if (pagBannerAd != null) {
            pagBannerAd.destroy();
            pagBannerAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVals = adPlatConfig.adIdVals;
        String[] adIds = adIdVals.split(",");
        // adIdVals must hold "appId,placementId"; with fewer parts the request fails.
        if (adIds.length < 2) return false;
        String appId = adIds[0];
        String placementId = adIds[1];

        log("appkey : " + appId);
        log("pid : " + placementId);
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(placementId)
                || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // A request made before the SDK is ready only starts init and returns false; a later
        // request can then load.
        if (!PangleInitManager.getInstance().isInit()) {
            PangleInitManager.getInstance().initSDK(ctx, appId, null);
            return false;
        }
        log("start load");
        // Clears the previous ad's report values, price, id and virtual ids so they do not leak
        // into this request's reports.
        extraReportParameter.clear();
        ecpm = 0;
        jhId = placementId;
        mVirIds = null;
        PAGBannerSize pagBannerSize = new PAGBannerSize(320, 50);
        // The result arrives in loadListener; the request reports below are sent right after the
        // load starts, not when it finishes.
        PAGBannerAd.loadAd(placementId, new PAGBannerRequest(ctx, pagBannerSize), loadListener);
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        } else {
            reportUnionRequest();
        }
        setRotaRequestTime();

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = new RelativeLayout(ctx);
                // Height is fixed at 50dp to match the 320x50 banner size used in the request.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPx(ctx,  50f));
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                if (pagBannerAd != null) {
                    bannerView = pagBannerAd.getBannerView();
                    if (bannerView != null) {
                        // A view can have only one parent, and addView throws if it already has
                        // one, so any earlier parent is detached first.
                        ViewGroup viewGroup = (ViewGroup) bannerView.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeView(bannerView);
                        }
                        relativeLayout.addView(bannerView, rlp);
                        addAdView(relativeLayout);
                    }
                }
            }
        });
    }

    public void reportAdRevenue(PAGAdEcpmInfo ecpmInfo, double ecpm) {
        // Reports are sent only when ecpm info exists and the value is positive.
        if (ecpmInfo != null && ecpm > 0) {
            String adnName = ecpmInfo.getAdnName();
            AdPurchaseReporter.PurchaseReportData reportData = new AdPurchaseReporter.PurchaseReportData(ecpm, adPlatConfig.platId, adzConfig.adzCode, adnName);
            reportData.setPrecisionTypeStr(ecpmInfo.getPrecision());
            reportData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            reportData.setSecond_price_max(getMaxSecondPrice());
            reportData.setSecond_price_backup(getMaxSecondPriceBackUp());

            AdPurchaseReporter.getInstance().reportPangleAppPurchase(reportData);
            // Converted to micros, e.g. 1.25 becomes 1250000.
            String ecpmMicros = StringUtils.doubleToString(ecpm * 1000000);
            // The advertiser price is reported only for a pangle winner; the union price is
            // reported for any winning network.
            if (TextUtils.equals(adnName, "pangle")) {
                reportAdvPrice(ecpmMicros, 1);
            }
            reportUnionAdvPrice(ecpmMicros);
        }
    }

    private PAGBannerAdLoadCallback loadListener = new PAGBannerAdLoadCallback() {

        @Override
        public void onError(@NonNull PAGErrorModel pagErrorModel) {
            String errorMessage = " onAdLoadFailed 请求失败 " + "code:" + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
            log(errorMessage);
            // In waterfall mode every result reports the request, either here on failure or in
            // setWFPlatformId on success.
            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage());
        }

        @Override
        public void onAdLoaded(PAGBannerAd pagBannerAd) {
            log(" onAdLoaded ");
            if (pagBannerAd == null) {
                log(" ad is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ad is null");
                return;
            }
            // Stored on the adapter so that startShowAd and onFinishClearCache can reach it.
            PangleBannerAdapter.this.pagBannerAd = pagBannerAd;

            PangleBannerAdapter.this.pagBannerAd.setAdInteractionCallback(new PAGBannerAdInteractionCallback() {
                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyShowAd();
                }

                @Override
                public void onAdClicked() {
                    log(" onAdClicked ");
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    log(" onAdDismissed ");
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo pagAdEcpmInfo) {
                    log(" onAdReturnRevenue " + pagAdEcpmInfo);
                    if (pagAdEcpmInfo == null) {
                        return;
                    }
                    // A missing, zero or unparsable revenue falls back to getAdPrice, e.g. "abc"
                    // parses to 0 and the adapter price is used.
                    double cpm = StringUtils.parseDouble(pagAdEcpmInfo.getRevenue(), 0d);
                    if (!(cpm > 0)) {
                        cpm = getAdPrice();
                    }
                    reportAdRevenue(pagAdEcpmInfo, cpm);
                }

                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel pagErrorModel) {
                    String msg = "onAdShowFailed";
                    int errorCode = 0;
                    // When the error model is null, code 0 and the plain message are reported.
                    if (pagErrorModel != null) {
                        errorCode = pagErrorModel.getErrorCode();
                        msg =  " onAdShowFailed " + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
                    }
                    log(msg);
                    notifyShowAdError(errorCode, msg);
                }
            });

            PAGRevenueInfo pagRevenueInfo = PangleBannerAdapter.this.pagBannerAd.getPAGRevenueInfo();
            // Missing revenue info or a missing winning ecpm counts as a failed request even
            // though the ad object is kept.
            if (pagRevenueInfo == null) {
                log(" revenueInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "revenueInfo is null");
                return;
            }
            PAGAdEcpmInfo ecpmInfo = pagRevenueInfo.getWinEcpm();
            if (ecpmInfo == null) {
                log(" ecpmInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ecpmInfo is null");
                return;
            }

            log(" onAdLoaded " + "adSourceName " + ecpmInfo.getAdnName() + " adSourceId " + ecpmInfo.getPlacement() + " ecpm " + ecpmInfo.getRevenue() + " isBiddingNetwork " + ecpmInfo.getBiddingType() + " jhID " + ecpmInfo.getAdUnit());
            log(" onAdLoaded " + "getCpm " + ecpmInfo.getCpm() + " getCurrency " + ecpmInfo.getCurrency() + " getAdFormat " + ecpmInfo.getAdFormat() + " getPrecision " + ecpmInfo.getPrecision());

            childPlacementId = ecpmInfo.getPlacement();
            // Virtual ids are looked up from the winning child placement together with this
            // request's placement id.
            mVirIds = BiddingReportUtils.getInstance().getPangleVirIdsByUnionId(childPlacementId, jhId);
            ecpm = StringUtils.parseDouble(ecpmInfo.getRevenue(), 0d);
            if (isBidding()) {
                setBidPlatformId(ecpmInfo.getAdnName());
                // Bidding success carries the ecpm as the bid price; waterfall success carries no
                // price.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
            } else {
                setWFPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess();
            }
        }
    };
}
