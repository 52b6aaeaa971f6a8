/*
 * Runs a client-side bidding banner that fetches a native ad and shows it as a rendered banner
 * view. preLoadBid starts an asynchronous bid, keeps the response in responsed and reports the
 * price through notifyBidPrice; receiveBidResult then sends the SDK a win or loss notice.
 * startRequestAd builds a native handler on the UI thread and loads the ad with the stored bid
 * token. mNativeAdListener turns the first returned campaign into a NativeBannerView and caches it
 * once rendering succeeds. startShowAd attaches that cached view, so the bid, the load and the
 * render must all finish first, and onFinishClearCache drops all of this state.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdContext;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralC2SNativeBanner extends BannerAdapterBase {
    public static final int ADPLAT_C2S_ID = 327;// c2s渠道号
    String unitId;
    /**
     * Last successful bid response: set in onSuccessed, cleared in onFailed, and read for its bid
     * token when loading and for the win or loss notice.
     */
    private BidResponsed responsed;
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * First campaign from the last load, set by mNativeAdListener and needed by startShowAd to
     * register the view.
     */
    private Campaign campaign = null;
    /**
     * Set only when rendering succeeds; startShowAd shows nothing while it is null.
     */
    private NativeBannerView cacheNativeBannerView = null;
    private NativeBannerView mNativeBannerView;

    public MintegralC2SNativeBanner(ViewGroup rootView, Context context, PlatConfig adzConfig,
                                    AdPlatConfig2 adPlatConfig, AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral C2S Native Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    /**
     * Releases the bid handler and detaches its listener before dropping the campaign and cached
     * view, so a later show finds nothing to display until a new load completes.
     */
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
    protected BidRequest preLoadBid() {
        log(" preLoadBid");

        // adIdVals is a comma-separated list whose third entry is the unit id; for example "a,b,c"
        // gives unit id "c", while "a,b" has too few entries and no bid is made.
        String userIds = adPlatConfig.adIdVals;
        String[] idVals = userIds.split(",");
        // id长度不正确
        if (idVals.length < 3) {
            return null;
        }
        unitId = idVals[2];

        // ctx must be an Activity because it is cast here; a finishing Activity also ends the bid
        // with null.
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        //没初始化成功，调用初始化相关接口
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The bid runs asynchronously and its outcome reaches the caller only through
        // notifyBidPrice in the listener below; the returned empty BidRequest only marks that a
        // bid was started.
        BidManager bidManager = new BidManager("", unitId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                responsed = null;
                // 竞价失败
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                // 竞价成功之后，将获得响应信息传给对用户方，由媒体方在之后的加载操作中使用
                log("onSuccessed bidResponsed " + bidResponsed);
                // A response missing its token or price is treated as a failed bid with price 0,
                // and in that case responsed keeps its previous value.
                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken())
                        || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0);
                } else {
                    // The price string is divided by 1000 before it is reported, so a price of
                    // "1500" is reported as 1.5; a non-numeric string would throw
                    // NumberFormatException here.
                    double price = (Double.parseDouble(bidResponsed.getPrice())) / 1000;
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                }
            }
        });
        bidManager.bid();

        return new BidRequest();
    }

    /**
     * 接收竞价结果
     *
     * @param isWinBid    竞价结果
     */
    @Override
    public void receiveBidResult(boolean isWinBid, final double myPrice, final String errorType,
                                 Map<String, Object> callbackObj) {
        // Notices go out only when a valid bid response was stored, and a loss is always reported
        // with the price-not-highest code whatever errorType says.
        super.receiveBidResult(isWinBid, myPrice, errorType, callbackObj);
        if (responsed == null)
            return;
        if (isWinBid) {
            responsed.sendWinNotice(ctx);
        } else {
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());

        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Parses the same comma-separated ids as preLoadBid, and requires a non-empty first entry
        // and unit id.
        String adPlatConfigId = adPlatConfig.adIdVals;
        String[] idVals = adPlatConfigId.split(",");
        // id长度不正确
        if (idVals.length < 3) {
            return false;
        }

        final String appID = idVals[0];
        final String appKey = idVals[1];
        final String unitId = idVals[2];

        log(" unitid: " + unitId);

        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        final Activity activity = (Activity) ctx;
        // The handler is built on the UI thread and the method returns true at once; load success
        // or failure arrives later through mNativeAdListener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> mNativeProperties = MBBidNativeHandler.getNativeProperties("", unitId);

                mNativeProperties.put("ad_num", 1);//请求的广告数量1-1
                mNativeProperties.put("videoSupport", true);

                mMBNativeHandler = new MBBidNativeHandler(mNativeProperties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // Loading uses the token from the stored bid response, so without a successful bid
                // the handler is created but no ad is loaded.
                if (mMBNativeHandler != null && responsed != null) {
                    mMBNativeHandler.bidLoad(responsed.getBidToken());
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
        final Activity activity = (Activity) ctx;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing needs a handler, a loaded campaign and a rendered view; if any of them
                // is missing the call does nothing.
                if (mMBNativeHandler == null || campaign == null || cacheNativeBannerView == null) {
                    return;
                }
                // Registers the cached view with the handler for the loaded campaign, then adds it
                // full width and wrap-content height, centered in the parent.
                mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                addAdView(cacheNativeBannerView, layoutParams);
            }
        });
    }


    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int template) {
            log("onAdLoaded");

            // Only the first campaign is used; an empty list, a missing app name or a missing
            // image URL each fails the request with code -999.
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
            } else {
                campaign = list.get(0);
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                    return;
                }
                // 文本信息
                String title = campaign.getAppName();
                String desc = campaign.getAppDesc();
                String cta;
                // A null call-to-action text falls back to a fixed English label, while an empty
                // one is kept as it is.
                if (campaign.getAdCall() == null) {
                    cta = "look over now";
                } else {
                    cta = campaign.getAdCall();
                }

                if (TextUtils.isEmpty(campaign.getImageUrl())) {
                    notifyRequestAdFail(-999, "url is null");
                } else {
                    //设置creativeId
                    if (mMBNativeHandler != null) {
                        String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                    }

                    // If the Activity is gone by the time the ad loads, nothing is rendered and
                    // neither success nor failure is reported.
                    if (ctx != null && !((Activity) ctx).isFinishing()) {
                        MBAdChoice adChoice = new MBAdChoice(ctx);
                        adChoice.setCampaign(campaign);

                        // 广告的内容信息
                        NativeBannerView.Builder builder = new NativeBannerView.Builder();
                        mNativeBannerView = builder
                                .setRenderType(0)
                                .setNativeAdLayout(new RelativeLayout(ctx))
                                .setTitle(title)
                                .setMediaUrl(campaign.getImageUrl())
                                .setDesc(desc)
                                .setCtaText(cta)
                                .setAdOptionsView(adChoice)
                                .build(ctx);

                        // 渲染广告数据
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

                    }


                }


            }
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            notifyRequestAdFail(-999, message);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");

            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> frames) {
            log("onAdFramesLoaded");

        }

        @Override
        public void onLoggingImpression(int logType) {
            log("onLoggingImpression");

            notifyShowAd();
        }
    };

}
