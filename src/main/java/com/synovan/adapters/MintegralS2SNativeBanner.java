/*
 * Runs a server-to-server bidding flow for a Mintegral native banner. preLoadBid builds a
 * BidRequest carrying the buyer uid as token. onBidResult stores the returned payload and reports
 * the bid price, and receiveBidResult forwards the auction outcome with the bid's notice URLs.
 * startRequestAd then creates an MBBidNativeHandler on the UI thread and loads that payload.
 * mNativeAdListener validates the first campaign, renders a NativeBannerView from its text and
 * image URL, and caches it. startShowAd registers the cached view with the handler for that
 * campaign and adds it to the layout, so the calls must follow this order for an ad to appear.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.common.common.utils.StringUtils;
import bidding.BidResult;
import bidding.BidRequest;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdContext;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeBanner extends BannerAdapterBase {
    public static final int ADPLAT_S2S_ID = 136;
    /**
     * Set by onBidResult; receiveBidResult forwards nothing until it exists.
     */
    private BidResult resultBidder;
    private String mAppid;
    private String mUnitid;
    /**
     * The bid payload that startRequestAd passes to bidLoad; while it is empty, no ad is loaded.
     */
    private String mPayload;
    private MBBidNativeHandler mMBNativeHandler;
    private NativeBannerView mNativeBannerView;
    private NativeBannerView cacheNativeBannerView = null;
    /**
     * The first campaign from the latest load; startShowAd needs it to register the view.
     */
    private Campaign campaign = null;
    public MintegralS2SNativeBanner(ViewGroup viewGroup, Context context, PlatConfig platConfig, AdPlatConfig2 adPlatConfig, AdContext adzConfig) {
        super(viewGroup, context, platConfig, adPlatConfig, adzConfig);
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // Only the first campaign is used. It must be non-null and have a non-empty app name
            // and image URL, otherwise the request fails with code -999; an empty or null list
            // fails the same way.
            if(list != null && !list.isEmpty()){
                campaign = list.get(0);
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999,"素材加载错误");
                    return;
                }

                if (TextUtils.isEmpty(campaign.getImageUrl())) {
                    notifyRequestAdFail(-999,"url is null");
                    return;
                }

                String title = campaign.getAppName();
                String mainTitle = campaign.getAppDesc();

                String cta = campaign.getAdCall();
                // Only a null call to action is replaced by the default text; an empty string is
                // kept as it is.
                if(cta == null){
                    cta = "look over now";
                }

                // The creative id is read from the handler created in startRequestAd, so it is set
                // only while that handler exists.
                if (mMBNativeHandler != null){
                    String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                }


                // If the Activity is finishing, this returns without reporting success or failure,
                // so the load stays unresolved.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // The ad choice view is bound to this campaign and placed in the banner as its
                // options view.
                MBAdChoice adChoiceView = new MBAdChoice(ctx);
                adChoiceView.setCampaign(campaign);


                //build nativeBannerView
                NativeBannerView.Builder builder = new NativeBannerView.Builder();


                // The banner is built inside a new RelativeLayout from the campaign's name,
                // description, call to action and image URL.
                mNativeBannerView = builder.setRenderType(0)
                        .setNativeAdLayout(new RelativeLayout(ctx))
                        .setTitle(title)
                        .setMediaUrl(campaign.getImageUrl())
                        .setDesc(mainTitle)
                        .setCtaText(cta)
                        .setAdOptionsView(adChoiceView)
                        .build(ctx);

                // On render success the view is cached for startShowAd and the load is reported;
                // on failure the renderer's message is reported with code -999.
                mNativeBannerView.render(new NativeBannerView.RenderListener() {
                    @Override
                    public void onRenderFail(String s) {
                        log("onRenderFail: " + s);
                        notifyRequestAdFail(-999, s);
                    }

                    @Override
                    public void onRenderSuccess(NativeBannerView nativeBannerView) {
                        log("onRenderSuccess");
                        cacheNativeBannerView = nativeBannerView;
                        notifyRequestAdSuccess();

                    }
                });

            } else {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
            }

        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            notifyRequestAdFail(-999,s);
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

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
        }

    };

    private void log(String msg) {
        String TAG;
        TAG = adPlatConfig.platId + "------Mintegral S2S Native Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String adIdVal = adPlatConfig.adIdVals;
        String[] ids = adIdVal.split(",");

        if (ids.length < 3) {
            return null;
        }
        mAppid = ids[0];
        mUnitid = ids[2];

        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // An uninitialized SDK starts initialization with the full adIdVals string and this bid is
        // skipped; a later call can bid once initialization is done.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;

        }

        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        BidRequest bidRequest = new BidRequest().setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(StringUtils.intToString(15))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        return bidRequest;
    }



    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, final String secPrice, Map<String, Object> extra) {
        super.receiveBidResult(isWinner, winnerPrice, secPrice, extra);
        if (resultBidder == null) {
            return;
        }

        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), winnerPrice, secPrice);
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }

        if (mMBNativeHandler != null) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }

        if (campaign != null) {
            campaign = null;
        }

        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVal = adPlatConfig.adIdVals;
        String[] ids = adIdVal.split(",");
        if (ids.length < 3) {
            return false;
        }
        String appid = ids[0];
        String appkey = ids[1];
        String unitid = ids[2];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Requests one ad per load with video support. The listener is attached before
                // bidLoad so that callbacks from this load reach it.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // Loads the payload saved by onBidResult; without one, the handler is created but
                // nothing is loaded.
                if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {

                    mMBNativeHandler.bidLoad(mPayload);
                }

            }
        });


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
                if (mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null) {

                    mMBNativeHandler.registerView(cacheNativeBannerView, campaign);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, lp);

                }
            }
        });

    }
}
