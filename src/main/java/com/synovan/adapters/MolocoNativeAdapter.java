/*
 * Serves Moloco native ads through a server-side bidding flow. preLoadBid initializes the SDK if
 * needed, waits briefly for a Moloco bid token and packs it into a BidRequest; onBidResult stores
 * the returned payload and price, and receiveBidResult records the auction outcome, sending loss
 * notices at once but holding a win notice until the ad is shown. startRequestAd creates a
 * NativeAd and loads it with that payload, adLoadListener hands its assets to renderNativeView to
 * build a NativeAdContainer, and startShowAd renders it, sends the pending win notice and triggers
 * the impression. The win-notice fields are shared state reset on each bid result.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.NativeAd;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bidding.BidRequest;
import bidding.BidResult;
import config.PlatConfig;
import config.AdPlatConfig2;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import listener.AdEventListener;
import thread.ThreadPoolUtil;

public class MolocoNativeAdapter extends BaseNativeAdapter {
    public static final int ADPLAT_S2S_ID = 416;

    /**
     * Set only by the createNativeAd callback and cleared by onFinishClearCache; load, impression
     * and click handling all check it for null.
     */
    private NativeAd nativeAd;
    private NativeAdContainer natGameAdContainer;

    /**
     * Written by the bid-token callback and read after the latch wait in preLoadBid.
     */
    private String token;

    private BidResult resultBidder;

    /**
     * Created in preLoadBid and reused by startRequestAd when creating the ad, so a bid round must
     * come before a request.
     */
    private MediationInfo mediationInfo;
    private String mPayload;
    /**
     * hasPendingWinNotice marks a stored win not yet sent and winNoticeSent marks that it went
     * out; together they let at most one win notice per bid result reach notifyDisplayWinner.
     */
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;

    public MolocoNativeAdapter(RelativeLayout rootView,
            Context ctx,
            PlatConfig adzConfig,
            AdPlatConfig2 adPlatConfig,
            AdEventListener coreListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, coreListener);
    }

    private void log(String msg) {
        String TAG = adPlatConfig.platId + "------Moloco S2S Native ad ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void onBidResult(BidResult rBidder) {
        log(" onBidResult rBidder " + rBidder);
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = rBidder;
        this.mPayload = rBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is read as appId,placementId; extra fields are ignored and fewer than two
        // aborts the bid.
        String[] ptList = adPlatConfig.adIdVals.split(",");
        if (ptList.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = ptList[0];
        String placementId = ptList[1];

        log(" appid " + appId + " pid " + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return null;
        }

        mediationInfo = new MediationInfo("Adv");
        // 初始化
        boolean isInit	= MolocoInitManager.getInstance().isInit();
        if (!isInit) {
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx, appId, null);
            log(" 初始化 fail ");
            return null;
        }

        // Cleared first so a token from an earlier call is not reused if this call fails or times
        // out.
        token = null;
        // The latch turns the asynchronous token callback into a bounded wait; the callback counts
        // it down on both success and error.
        CountDownLatch latch = new CountDownLatch(1);
        // 获取token
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null) {
                    // Handle failed token generation.
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg "+ errorType.getDescription());
                } else {
                    // Send this generated token to your ad server to complete the ad request.
                    token = bidToken;
                }
                if (latch != null) {
                    latch.countDown();
                }
            }
        });

        try {
            log("latch await");
            // The wait comes from the adzone custom parameter MOLOCO_TOKEN_WAIT_TIME, defaulting
            // to 500 ms, and blocks the calling thread up to that long; on timeout token stays
            // empty and no request is built.
            long waitTime = StringUtils.parseInt(adzConfig.customParams.get(MolocoInitManager.MOLOCO_TOKEN_WAIT_TIME), 500);
            latch.await(waitTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is restored so code further up the call stack still sees the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        log("Moloco getBidToken token " +token);

        if (TextUtils.isEmpty(token)) {
            return null;
        }
        
        //组装请求数据
        BidRequest r_bidder = new BidRequest();
        // The fixed value 168 is sent as the platform id while the configured platId travels as
        // adzTag, alongside the full id string, token and adzone code and type.
        r_bidder.setAppId(appId).setPlacementId(placementId).setIdVal(adPlatConfig.adIdVals)
            .setPlatId(StringUtils.intToString(168)).setAdzTag(StringUtils.intToString(adPlatConfig.platId)).setInstl(0).setMaterialType(2)
                .setToken(token).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
        return r_bidder;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String bidType, Map<String, Object> winInfo) {
        log(" receiveBidResult " + isWin + " price " + winnerPrice);
        super.receiveBidResult(isWin, winnerPrice, bidType, winInfo);

        if (resultBidder == null) {
            return;
        }
        
        // The server's win and loss URLs; only the win URL gets its price macro filled below.
        String nurl = resultBidder.getNurl();

        String lurl = resultBidder.getLurl();
        if (!TextUtils.isEmpty(nurl)) {
            // The macro receives 1000 times the winning price, e.g. winnerPrice 0.5 gives 500,
            // formatted by StringUtils.doubleToString.
            if (nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
                //获胜价格
                nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", StringUtils.doubleToString(1000.0 * winnerPrice, ""));
            }
        }

        // A loss drops any pending win and is reported immediately with both URLs.
        if (!isWin) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, winnerPrice, bidType);
            return;
        }

        // A repeated win for the same bid result is ignored; the first stored URL and price are
        // kept until notifyBidWinBeforeShow sends them.
        if (winNoticeSent || hasPendingWinNotice) {
            return;
        }
        pendingWinNurl = nurl;
        pendingWinWinnerPrice = winnerPrice;
        hasPendingWinNotice = true;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ptList = adPlatConfig.adIdVals.split(",");
        if (ptList.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = ptList[0];
        String placementId = ptList[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId))
            return false;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // mPayload comes from onBidResult; without a bid result there is nothing to load and the
        // request fails.
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }

        //加载广告
        Moloco.createNativeAd(mediationInfo, placementId, null, new Function2<com.moloco.sdk.publisher.NativeAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(com.moloco.sdk.publisher.NativeAd nativeAd, MolocoAdError.AdCreateError adCreateError) {
                // A null ad is reported as -999 whatever adCreateError holds.
                if (nativeAd == null) {
                    log("createNativeAd null");
                    notifyRequestAdFail(-999, "createNativeAd null");
                } else {
                    MolocoNativeAdapter.this.nativeAd = nativeAd;
                    //设置交互广告接口
                    MolocoNativeAdapter.this.nativeAd.setInteractionListener(interactionListener);
                    //加载广告
                    MolocoNativeAdapter.this.nativeAd.load(mPayload, adLoadListener);
                }
                return Unit.INSTANCE;
            }
        });
        return true;
    }

    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            // nativeAd may already have been cleared by onFinishClearCache when this callback
            // arrives.
            if (nativeAd == null) {
                log("nativeAd null");
                notifyRequestAdFail(-999, "nativeAd null");
                return;
            }
            //获取是否加载成功的原生物料
            NativeAd.Assets assets = nativeAd.getAssets();
            if (assets == null) {
                log("assets null");
                notifyRequestAdFail(-999, "assets null");
                return;
            }
            renderNativeView(assets);
        }

        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            // Unlike the other failure paths, the SDK's own error code is passed on here.
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }
    };

    private void renderNativeView(NativeAd.Assets assets) {
        // A media view or a main image is required; with neither the request fails with an empty
        // message.
        if (assets.getMediaView() == null && assets.getMainImageUri() == null) {
            notifyRequestAdFail(-999, "");
            return;
        }
        log("getTitle " + assets.getTitle());
        log("getDescription " + assets.getDescription());
        log("getMediaView " + assets.getMediaView());
        log("getIconUri " + assets.getIconUri());
        log("getCallToActionText " + assets.getCallToActionText());
        log("getMainImageUri " + assets.getMainImageUri());
        if (assets.getMainImageUri() != null) {
            log("getMainImageUri String " + assets.getMainImageUri().toString());
        }
        log("getSponsorText " + assets.getSponsorText());
        log("getRating " + assets.getRating());
        //广告素材
        RelativeLayout layout = new RelativeLayout(ctx);

        TextView text = new TextView(ctx);
        text.setText(assets.getTitle());

        // The description view stays null when the text is empty, and the builder receives that
        // null.
        TextView descriptionTextView = null;
        if (!TextUtils.isEmpty(assets.getDescription())) {
            descriptionTextView = new TextView(ctx);
            descriptionTextView.setText(assets.getDescription());
        }

        TextView callToActionTextView = new TextView(ctx);
        callToActionTextView.setText(assets.getCallToActionText());

        View mediaView = assets.getMediaView();

        // 原生广告
        natGameAdContainer = new NativeAdContainer.Builder()
                .setNativeAdLayout(layout)
                .setTitleView(text)
                .setDescView(descriptionTextView)
                .setActionView(callToActionTextView)
                .build();

        // The icon is set on the container's builder after build, the same way as the main image
        // below.
        if (assets.getIconUri() != null) {
            // icon
            ImageView image = new ImageView(ctx);
            image.setImageURI(assets.getIconUri());
            image.setScaleType(ImageView.ScaleType.FIT_XY);//填充控件满屏
            natGameAdContainer.builder.setIconView(image);
        }

        // The media view is preferred over the main image; since the check at the top guarantees
        // one of them, one of these two branches reports success.
        if (mediaView != null) {
            // 媒体
            natGameAdContainer.builder.setImageView(mediaView);
            // 请求成功回调
            notifyRequestAdSuccess();
        } else if (assets.getMainImageUri() != null) {
            // 图片
            ImageView mainImage = new ImageView(ctx);
            mainImage.setImageURI(assets.getMainImageUri());
            natGameAdContainer.builder.setImageView(mainImage);
            // 请求成功回调
            notifyRequestAdSuccess();
        }
    }

    /**
     * Receives the SDK's confirmation of clicks and impressions, which startShowAd triggers
     * through handleGeneralAdClick and handleImpression.
     */
    NativeAd.InteractionListener interactionListener = new NativeAd.InteractionListener() {
        @Override
        public void onGeneralClickHandled() {
            log("onGeneralClickHandled");//点击按钮,整个可响应区域
            // 点击广告回调
            notifyClickAd();
        }

        @Override
        public void onImpressionHandled() {
            log("onImpressionHandled");//曝光
            // 展示广告回调
            notifyShowAd();

            // 广告展示像服务器反馈后执行
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                // The billing URL is reported on the thread pool rather than the callback's
                // thread, and burl is read again inside the task.
                ThreadPoolUtil.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        String burl = resultBidder.getBurl();
                        if (!TextUtils.isEmpty(burl)) {
                            notifyAdDisplay(burl, resultBidder.getPrice());
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs on the UI thread; exceptions are swallowed so cleanup cannot throw there,
                // and the container is destroyed while its field keeps the reference.
                try {
                    if (interactionListener != null) {
                        interactionListener = null;
                    }
                    if (adLoadListener != null) {
                        adLoadListener = null;
                    }

                    if (nativeAd != null) {
                        nativeAd.destroy();
                        nativeAd = null;
                    }
                    if (natGameAdContainer != null) {
                        natGameAdContainer.destory();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void startShowAd(final NativeAdContainer.AdShowParams showParams) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Nothing renders if renderNativeView never built a container, for example after a
                // failed load.
                if (natGameAdContainer != null) {
                    // 渲染
                    natGameAdContainer.render((Activity) ctx, showParams, new NativeAdContainer.RenderCallback() {
                        @Override
                        public void onRenderSuccess(NativeAdContainer.Builder builder) {
                            log(" onRenderSuccess ");
                            if (nativeAd != null) {
                                // The win notice goes out just before the impression is triggered,
                                // and only when the ad still exists.
                                notifyBidWinBeforeShow();
                                //处理曝光
                                nativeAd.handleImpression();
                            }
                            // Each click view collected by the builder forwards taps to the SDK,
                            // which reports them back through onGeneralClickHandled.
                            for (View view : builder.getClickView()) {
                                if (view != null) {
                                    //处理点击事件
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            log(" handleGeneralAdClick ");
                                            if (nativeAd != null) {
                                                nativeAd.handleGeneralAdClick();
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                        }

                        @Override
                        public void close() {
                            // Closing clears the ad and container first, then reports the close.
                            onFinishClearCache();
                            //关闭按钮回调
                            notifyCloseAd();
                        }
                    }, rootView);
                }
            }
        });
    }

    /**
     * Sends the stored win at most once: the pending fields are cleared and winNoticeSent set
     * before notifying, so rendering the same bid result again sends nothing.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }

        String nurl = pendingWinNurl;
        double winnerPrice = pendingWinWinnerPrice;

        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, winnerPrice, null);
    }

}
