/*
 * Fetches and shows one Mintegral native ad through client-side bidding. preLoadBid asks the
 * Mintegral BidManager for a bid and reports its price, and keeps the response. startRequestAd
 * then loads the ad with that bid's token through an MBBidNativeHandler. mNativeAdListener
 * receives the campaign, downloads its image and builds a NativeAdContainer. Only then is the
 * request reported as successful. startShowAd renders that container and registers it with the
 * handler. onFinishClearCache cancels the image download and releases the handler.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.common.common.utils.CommonUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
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

import bidding.BidRequest;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener;

public class MintegralNativeAdapter extends BaseNativeAdapter {

    public static final int ADPLAT_C2S_ID = 327;//　adapter id

    /**
     * Set by preLoadBid from the third comma-separated entry of adIdVals; startRequestAd reads the
     * same entry into its own local variable instead.
     */
    String unitId;
    private MBBidNativeHandler mMBNativeHandler;


    /**
     * First campaign from the latest onAdLoaded. startShowAd needs it to render, and registerView
     * needs it to bind the layout.
     */
    private Campaign campaign = null;

    private VolleySingleton mSingleton;
    private ImageRequest mMediaRequest;

    /**
     * Successful bid response kept between the bid and the load. Its token drives bidLoad, and it
     * is the object that sends win and loss notices. A failed bid sets it back to null.
     */
    private BidResponsed responsed;

    public MintegralNativeAdapter(RelativeLayout rootView, Context ctx, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener coreListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, coreListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Native ad " + msg);
    }

    @Override
    protected boolean isPreLoadBid() {
        // Returning true makes the bid in preLoadBid happen before startRequestAd.
        return true;
    }

    /**
     * Runs on the UI thread of ctx, which must be an Activity, also while it is finishing. It
     * cancels any pending image download and releases the handler. Clearing the
     * listener stops late SDK callbacks from reaching this adapter.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
                if (mMBNativeHandler != null) {
                    mMBNativeHandler.bidRelease();
                    mMBNativeHandler.setAdListener(null);
                }

            }
        });
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");

        // adIdVals is expected as "appId,appKey,unitId", so fewer than three entries means no bid.
        String[] sArr = adPlatConfig.adIdVals.split(",");
        if (sArr.length < 3) {
            return null;
        }

        unitId = sArr[2];

        if (TextUtils.isEmpty(unitId)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not ready, the method starts its initialisation and skips this round's bid
        // by returning null; a later call can bid once init is done.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        BidManager bidManager = new BidManager("", unitId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String s) {
                log( "onFailed msg "+s);
                responsed = null;
                // A price of 0 reports the failed bid, so this adapter cannot win.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed "+bidResponsed);
                // A response with no token or no price is reported as a zero bid. In this branch
                // responsed keeps whatever value it had before.
                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0);
                } else {
                    String price = bidResponsed.getPrice();
                    // The SDK price string is divided by 1000, so "2500" becomes 2.5.
                    double dPrice = Double.parseDouble(price) / 1000;
                    responsed = bidResponsed;
                    notifyBidPrice(dPrice);
                }
            }
        });
        // The bid runs asynchronously and the price arrives later through notifyBidPrice. The
        // empty BidRequest returned here only marks that a bid was started.
        bidManager.bid();
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double price, String type, Map<String, Object> extra) {
        super.receiveBidResult(isWinBid, price, type, extra);
        // Win or loss notices are sent only when a bid response was kept; without one there is
        // nothing to notify.
        if (responsed == null) {
            return;
        }
        if (isWinBid) {
            responsed.sendWinNotice(ctx);
        } else {
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The same "appId,appKey,unitId" layout as in preLoadBid. Only appId and unitId are
        // checked for emptiness.
        String[] sArr = adPlatConfig.adIdVals.split(",");
        if (sArr.length < 3) {
            return false;
        }

        String appId = sArr[0];
        String appKey = sArr[1];
        String unitId = sArr[2];

        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requests a single ad (ad_num 1) and allows video creatives.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);

                // The load only starts when a bid token exists. Without responsed, a handler is
                // created but no ad is loaded.
                if (mMBNativeHandler != null && responsed != null) {
                    mMBNativeHandler.bidLoad(responsed.getBidToken());
                }
            }
        });
        // Returns true before the UI task has run. The outcome is reported later through
        // mNativeAdListener.
        return true;
    }


    @Override
    public void startShowAd(NativeAdContainer.AdShowParams adShowParams) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // All three are needed: the handler to register the view, the campaign to bind,
                // and the container built after the image download.
                if (mMBNativeHandler != null && campaign != null && natGameAdContainer != null) {
                    natGameAdContainer.render((Activity) ctx, adShowParams, new NativeAdContainer.RenderCallback() {
                        @Override
                        public void close() {
                            log(" close ");
                            // The cache is cleared before the close is reported, which also
                            // cancels any image request and releases the handler.
                            onFinishClearCache();
                            notifyCloseAd();
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                            notifyShowAdError(-999, " onRenderFailure ");
                        }

                        @Override
                        public void onRenderSuccess(NativeAdContainer.Builder builder) {
                            // Binds the rendered layout to the campaign on the same handler that
                            // loaded it.
                            mMBNativeHandler.registerView(
                                    natGameAdContainer.builder.getNativeAdLayout(), campaign);
                        }
                    }, rootView);
                }
            }
        });
    }

    /**
     * Built only inside the image download callback, so a non-null value means the image has
     * arrived and the ad can be rendered.
     */
    private NativeAdContainer natGameAdContainer = null;
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> list, int template) {
            log("onAdLoaded");
            // A load that arrives after the request has timed out is reported as a failure and not
            // used.
            if (list == null || list.isEmpty() || isTimeOut) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            campaign = list.get(0);
            // A campaign without an app name, or with no image URL below, counts as a failed load.
            if (campaign != null && !TextUtils.isEmpty(campaign.getAppName())) {

                if (TextUtils.isEmpty(campaign.getImageUrl())) {
                    notifyRequestAdFail(-999, "url is null");
                    return;
                }
                String title = campaign.getAppName();
                String desc = campaign.getAppDesc();
                // Fallback call-to-action text, used when the campaign gives none.
                String cta = "look";

                if (campaign.getAdCall() != null) {
                    cta = campaign.getAdCall();
                }

                if (mMBNativeHandler != null) {
                    String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                }

                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                TextView advertiserView = new TextView(ctx);
                advertiserView.setText(title);

                TextView ctaView = new TextView(ctx);
                ctaView.setText(cta);

                // The image is fetched through the application-wide Volley queue. If there is no
                // queue, the load fails.
                mSingleton = VolleySingleton.getInstance(UserApp.curApp());
                if (mSingleton == null) {
                    notifyRequestAdFail(-999, "onRenderFail");
                    return;
                }
                // The image is decoded as a square 15% of the screen width in RGB_565. On a 1080
                // px wide screen that is (int)(1080 * 0.15) = 162 by 162 pixels.
                mMediaRequest = new ImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        log(" onResponse " + bitmap);
                        // The download is asynchronous, so timeout, Activity state and the
                        // campaign are checked again before any views are built.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || bitmap == null || campaign == null) {
                            notifyRequestAdFail(-999, " error ");
                            return;
                        }

                        ImageView imageView = new ImageView(ctx);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);

                        MBAdChoice mAdChoices = new MBAdChoice(ctx);
                        mAdChoices.setCampaign(campaign);

                        TextView descriptionView = null;
                        if (!TextUtils.isEmpty(desc)) {
                            descriptionView = new TextView(ctx);
                            descriptionView.setText(desc);
                        }
                        RelativeLayout natGameLayout = new RelativeLayout(ctx);
                        // The close button is added with a delay. The description view is null
                        // when the campaign has no description.
                        natGameAdContainer = new NativeAdContainer.Builder().setNativeAdLayout(natGameLayout)
                                .setTitleView(advertiserView).setImageView(imageView)
                                .setDescView(descriptionView).setActionView(ctaView).setDelayAddCloseButton(true).build();
                        // Request success is reported only here, after the image is in place, not
                        // when the SDK first reports a load.
                        notifyRequestAdSuccess();
                    }
                }, (int) (CommonUtil.getScreenWidth(ctx) * 0.15), (int) (CommonUtil.getScreenWidth(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        log(" error " + volleyError);
                        notifyRequestAdFail(-999, "onRenderFail");
                    }
                }) {
                    public String getBizName() {
                        return "";
                    }
                };

                mSingleton.addToRequestQueue(mMediaRequest);
            } else {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
            }
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int template) {
            log("onLoggingImpression");
            // The SDK's impression callback is what counts as the ad being shown.
            notifyShowAd();

        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();

        }
    };

}
