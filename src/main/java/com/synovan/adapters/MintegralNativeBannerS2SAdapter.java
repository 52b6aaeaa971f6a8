/*
 * Implements a native banner that is bid server to server on Mintegral. preLoadBid builds a
 * BidRequest from the app id, the unit id and the buyer token. onBidResult keeps the result, takes
 * its payload and reports the price, and receiveBidResult passes win or loss with the result's
 * notice URLs. startRequestAd creates a bid native handler and loads it with that payload. The
 * listener checks the returned campaign, builds and renders a NativeBannerView, and only a
 * successful render marks the ad as loaded. startShowAd then binds the view to the campaign and
 * adds it. onFinishClearCache releases the handler, so the cycle runs preLoadBid, onBidResult,
 * startRequestAd, startShowAd.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdContext;

public class MintegralNativeBannerS2SAdapter extends BannerAdapterBase {

    public final static int ADPLAT_S2S_ID = 136;
    private String mAppid, mUnitid, mPayload;
    private boolean isloaded = false, isShowed = false;
    private Campaign campaign;
    private NativeBannerView mNativeBannerView;
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * Kept so that receiveBidResult can report win or loss with this result's URLs.
     */
    private BidResult resultBidder;

    public MintegralNativeBannerS2SAdapter(ViewGroup rootView, Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // The payload saved here is what startRequestAd later hands to bidLoad.
        this.resultBidder = resultBidder;
        this.mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    /**
     * The handler is always released here. The close is reported only after an impression was
     * logged (isShowed).
     */
    @Override
    public void onFinishClearCache() {
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            mMBNativeHandler.bidRelease();
            // The listener is detached before the reference is dropped, so no late SDK callback
            // reaches this adapter.
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            if (isShowed) {
                isShowed = false;
                notifyCloseAd();
            }
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // Both flags are reset so that a new bid cycle starts as not loaded and not shown.
        isloaded = false;
        isShowed = false;
        String adIdStr = adPlatConfig.adIdVals;
        String[] adIdsStr = adIdStr.split(",");
        // Three fields are required; field 0 is the app id and field 2 the unit id, so "a,b,c"
        // gives app "a" and unit "c".
        if (adIdsStr.length < 3) return null;
        mAppid = adIdsStr[0];
        mUnitid = adIdsStr[2];
        if (TextUtils.isEmpty(mUnitid) || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // The SDK is started here; the bid is requested on a later call
        if (!MintegralSdkManager.getInstance().isInit()) {
            // The whole adIdVals string, not only the app id, is passed to the SDK manager.
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The buyer uid from the SDK is sent as the request token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(StringUtils.intToString(15))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)

                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean win, double price, String type, Map<String, Object> ext) {
        super.receiveBidResult(win, price, type, ext);
        // When no bid result was received, only the base class sees the outcome.
        if (resultBidder == null) return;
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl(), price, type);
    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if (mNativeBannerView != null) {
            // Passes the timeout on to the banner view if one was already built.
            mNativeBannerView.setTimeOut();
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdStr = adPlatConfig.adIdVals;
        String[] adIdsStr = adIdStr.split(",");
        // The same three-field layout as preLoadBid; request fails here if fewer fields are
        // present.
        if (adIdsStr.length < 3) return false;
        String appid = adIdsStr[0];
        String appkey = adIdsStr[1];
        String unitid = adIdsStr[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid) || ctx == null
                || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                // One campaign is asked for, matching the listener's use of only the first list
                // entry.
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                // The handler has to exist before it can get the listener, which is why both steps
                // run inside the UI-thread task.
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // With no payload from onBidResult, the handler is created but no load starts, so
                // no listener callback follows.
                if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {
                    mMBNativeHandler.bidLoad(mPayload);

                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // All three of handler, view and campaign must be set; otherwise nothing is shown and
        // nothing is reported.
        if (mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView, campaign);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // The banner spans the parent's width, wraps its height and is centred in the parent.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Native Banner " + msg);
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // isTimeOut comes from the base adapter; a result that arrives after the timeout is
            // ignored.
            if (!isTimeOut) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                // An empty or null list is reported as a failure.
                if (list == null || list.isEmpty()) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                    return;
                }

                campaign = list.get(0);
                // A campaign without an app name is rejected, since the name becomes the banner
                // title.
                if (campaign == null || TextUtils
                        .isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                    return;
                }

                // An empty image URL fails separately with its own message, because the image is
                // the banner's media.
                if (TextUtils.isEmpty(campaign.getImageUrl())) {
                    notifyRequestAdFail(-999, "url is null");
                    return;
                }
                String appName = campaign.getAppName();
                String appDesc = campaign.getAppDesc();
                String adCall = campaign.getAdCall();
                if (adCall == null) {
                    // A null call-to-action falls back to this default text; an empty one is kept
                    // as it is.
                    adCall = "look over now";
                }
                // The ad choice view is bound to the same campaign and placed as the banner's
                // options view.
                MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                mbAdChoice.setCampaign(campaign);
                if (!isTimeOut) {
                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    NativeBannerView.Builder builder = new NativeBannerView.Builder();
                    // Title, description, media and button text come from the campaign, and the
                    // layout type comes from adzConfig.bannerType.
                    mNativeBannerView = builder
                            .setRenderType(0)
                            .setNativeAdLayout(new RelativeLayout(ctx)).setTitle(appName)
                            .setMediaUrl(campaign.getImageUrl()).setDesc(appDesc)
                            .setCtaText(adCall)
                            .setAdOptionsView(mbAdChoice)
                            .setBannerType(adzConfig.bannerType)
                            .build(ctx);

                    mNativeBannerView.render(new NativeBannerView.RenderListener() {
                        @Override
                        public void onRenderSuccess(NativeBannerView nativeBannerView) {
                            log("onRenderSuccess");
                            // Success is reported only after the view has rendered, not when the
                            // campaign loads.
                            notifyRequestAdSuccess();
                            isloaded = true;
                        }

                        @Override
                        public void onRenderFail(String mes) {
                            log("onRenderFail: " + mes);
                            // A render failure is reported with the renderer's message.
                            notifyRequestAdFail(-999, mes);
                        }
                    });


                }


            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            if (!isTimeOut) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                // The SDK's error string is passed through with code -999, unless the timeout has
                // passed or the activity is finishing.
                notifyRequestAdFail(-999, s);
            }
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        // Setting isShowed here is what lets onFinishClearCache report the close.
        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
            isShowed = true;
        }
    };
}
