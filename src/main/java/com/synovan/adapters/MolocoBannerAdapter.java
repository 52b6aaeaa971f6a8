/*
 * Shows a server-to-server bid banner through the Moloco SDK. preLoadBid fetches a bid token,
 * waiting a short bounded time, and builds the bid request. onBidResult then stores the bid result
 * and its payload and reports the price. receiveBidResult sends a loss notice at once but holds a
 * win notice until display. startRequestAd creates a banner and loads it with the stored payload,
 * and startShowAd attaches it on the UI thread after sending the held win notice. The bid result,
 * payload, mediationInfo and pending-win fields carry state across these calls, so the calls
 * depend on running in that order.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;

import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import thread.ThreadPoolUtil;

public class MolocoBannerAdapter extends BannerAdapterBase {

    public final static int ADPLAT_S2S_ID = 415;
    private Banner adView;
    private String mPayload;
    private String token;
    private MediationInfo mediationInfo;
    /**
     * The latest bid result. Its payload, notice urls and price feed loading, win/loss reporting
     * and display reporting.
     */
    private bidding.BidResult resultBidder;
    /**
     * receiveBidResult holds a win notice here and notifyBidWinBeforeShow sends it once.
     * winNoticeSent stays true until the next onBidResult, so showing the banner again does not
     * repeat the win notice.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;

    public MolocoBannerAdapter(ViewGroup viewGroup, Context context, config.PlatConfig platConfig, config.AdPlatConfig2 adPlatConfig, listener.AdContext adContext) {
        super(viewGroup, context, platConfig, adPlatConfig, adContext);

    }

    private void log(String msg){
        String logString = adPlatConfig.platId + "------Moloco S2S Banner " ;
        LogUtil.LogDByDebug(logString + msg);
    }

    private void notifyBidWinBeforeShow() {
        // Nothing is sent when no win is pending or when one was already sent for this bid.
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }
        String winNurl = pendingWinNurl;
        double winWinnerPrice = pendingWinWinnerPrice;
        // The pending values are cleared and winNoticeSent is set before notifying, so a repeated
        // or re-entrant call finds nothing left to send.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0d;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, winNurl, null, winWinnerPrice, null);
    }

    @Override
    public void onBidResult(bidding.BidResult resultBidder){
        log(" onBidResult");
        // A new bid result starts a fresh round, so all win-notice state from the previous round
        // is cleared.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0d;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = resultBidder;


        // startRequestAd refuses to run without this payload, and the banner is loaded with it.
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        showListener = null;
        adLoadListener = null;
        // Removal needs both the view and its container, and the banner is destroyed right after
        // being detached.
        if(adView != null && rootView != null){
            rootView.removeView(adView);
            adView.destroy();
        }
    }

    @Override
    protected bidding.BidRequest preLoadBid() {
        log(" preLoadBid");
        String appId;
        String placementId;
        // adIdVals needs the app id and placement id separated by a comma. For example, "app1,pl1"
        // gives appId "app1" and placementId "pl1", while "app1" alone returns null.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        appId = adIds[0];
        placementId = adIds[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId))
            return null;

        mediationInfo = new MediationInfo("Adv");
        // If the SDK is not initialised yet, this call starts init and makes no bid. A later
        // preLoadBid can bid once isInit reports true.
        if (!MolocoInitManager.getInstance().isInit()){
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx,appId,null);
            return null;
        }
        // The token is cleared first so that a token from an earlier call is not reused when this
        // fetch fails or comes late.
        token = null;
        final CountDownLatch bidLatch = new CountDownLatch(1);
        log("Moloco getBidToken");
        // The callback counts the latch down on both success and error, so the wait below ends
        // early either way. Only a successful result sets the token.
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null) {
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                } else {
                    token = bidToken;
                }
                if (bidLatch != null) {
                    bidLatch.countDown();
                }
            }
        });

        try {
            log("latch await");
            // The calling thread blocks for up to the custom-param wait time in milliseconds, with
            // 150 passed as the default. A token that arrives after the timeout is not used for
            // this request.
            bidLatch.await(StringUtils.parseInt(adzConfig.customParams.get(MolocoInitManager.MOLOCO_TOKEN_WAIT_TIME),150), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is restored so callers can still see it, and no bid request is
            // made.
            Thread.currentThread().interrupt();
            return null;
        }

        // A token error, or a timeout before the callback runs, leaves the token empty and skips
        // bidding.
        if (TextUtils.isEmpty(token)){
            return null;
        }
        log("Moloco getBidToken success ");
        // The request carries both ids, the full id string, this slot's plat id as the adz tag,
        // the token, and the adz config's code and type.
        return new bidding.BidRequest()
                .setAppId(appId)
                .setPlacementId(placementId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(StringUtils.intToString(168))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }


    @Override
    public void receiveBidResult(boolean isWin, double price, String type, Map<String, Object> extMaps) {
        log(" receiveBidResult "+isWin+" price "+price);
        super.receiveBidResult(isWin, price, type, extMaps);
        // Without a stored bid result there are no notice urls, so only the base class handles the
        // outcome.
        if (resultBidder == null) {
            return;
        }
        String winUrl = resultBidder.getNurl();
        String lossUrl = resultBidder.getLurl();
        // The minimum-bid macro in the win url is replaced by the price times 1000. So a price of
        // 1.25 inserts 1250, formatted by doubleToString.
        if (!TextUtils.isEmpty(winUrl) && winUrl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            winUrl = winUrl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", StringUtils.doubleToString(price * 1000, ""));
        }

        // A loss is reported at once with both urls and drops any held win notice.
        if (!isWin){
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0d;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, winUrl, lossUrl, price, type);
            return;
        }
        // Only the first win of a round is held. A later win call, or one after the notice was
        // sent, changes nothing.
        if (!winNoticeSent && !hasPendingWinNotice) {
            pendingWinNurl = winUrl;
            pendingWinWinnerPrice = price;
            hasPendingWinNotice = true;
        }
    }

    /**
     * Load outcomes map straight to request success or failure, passing on the SDK error code and
     * description.
     */
    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode()+ " "+ molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode() , molocoAdError.getDescription());

        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }
    };


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String placementId;
        String appId;
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        appId = adIds[0];
        placementId = adIds[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return false;    }

        // ctx is cast to Activity, so it has to be one, and a finishing Activity stops the
        // request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // A banner is created only when onBidResult has supplied a non-empty payload. Otherwise
        // the request returns false.
        if (TextUtils.isEmpty(mPayload)){
            return false;
        }

        // This uses the mediationInfo built in preLoadBid. Creation completes in the callback
        // below, and the load outcome then goes to adLoadListener.
        Moloco.createBanner(
                mediationInfo,
                placementId,
                null,
                new Function2<Banner, MolocoAdError.AdCreateError, Unit>() {
                    @Override
                    public Unit invoke(Banner banner, MolocoAdError.AdCreateError error) {
                        // A null banner means creation failed, and the creation error's code and
                        // description are reported as a request failure.
                        if (banner == null) {
                            log("createBanner null");
                            //广告请求失败
                            notifyRequestAdFail(error.getErrorCode() , error.getDescription());
                        } else {

                            adView = banner;
                            // The show listener is attached before load, so click, show and hide
                            // events go to showListener.
                            adView.setAdShowListener(showListener);
                            adView.load(mPayload, adLoadListener);
                        }
                        return Unit.INSTANCE;
                    }
                }
        );

        return true;
    }

    BannerAdShowListener showListener = new BannerAdShowListener() {
        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            // 广告点击
            notifyClickAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed: " + molocoAdError.getErrorType().getErrorCode()+ " "+ molocoAdError.getDescription());
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode() , molocoAdError.getDescription());
        }

        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            // 广告展示
            notifyShowAd();
            // 展示后在线程池中上报 burl
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                // The burl is reported with the bid price on a pool thread, only when the stored
                // bid result has one. The url is read again inside the task and checked before
                // use.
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
    public void startShowAd() {
        log(" startShowAd ");
        // ctx must be an Activity that is not finishing, or nothing is shown.
        if(ctx == null || ((Activity)ctx).isFinishing())
            return;
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    // The banner is detached from any earlier parent before being added, since a
                    // view can have only one parent. The held win notice is sent just before the
                    // view is added.
                    if(adView.getParent() != null){
                        ((ViewGroup)adView.getParent()).removeView(adView);
                    }
                    notifyBidWinBeforeShow();
                    addAdView(adView);
                }
            }
        });
    }
}
