/*
 * Runs a server-to-server bidded Moloco rewarded ad. preLoadBid first only starts SDK init and
 * returns null, and on later calls fetches a bid token, waiting briefly on a latch, and builds a
 * BidRequest. onBidResult stores the payload and price and resets the win-notice state.
 * startRequestAd creates the ad with the mediationInfo made in preLoadBid and loads it with that
 * payload. receiveBidResult reports a loss at once but holds a win notice, with its price macro
 * filled, until startShowAd sends it just before showing. The show listener maps SDK events to the
 * base notifications and reports the display URL on a pool thread.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;
import thread.ThreadPoolUtil;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * s2s 激励视频
 */
public class MolocoRewardedVideoAdapter extends RewardedAdapterBase {

    //平台id
    public static final int ADPLAT_S2S_ID = 415;
    private RewardedInterstitialAd videoAd;
    private BidResult resultBidder;//竞价数据
    private String mPayload;//加载用的数据
    private String token;//s2s竞价token
    /**
     * These four fields defer a won auction's notice until show: the pending pair holds the URL
     * and price, and winNoticeSent keeps it to one notice per bid result.
     */
    private boolean hasPendingWinNotice = false;
    private String pendingWinNurl;
    private double pendingWinWinnerPrice = 0.0;
    private boolean winNoticeSent = false;
    private MediationInfo mediationInfo;


    public MolocoRewardedVideoAdapter(Context ctx, PlatConfig formatConfig, AdPlatConfig2 platConfig, AdRequestListener2 adListener) {
        super(ctx, formatConfig, platConfig, adListener);

    }

    private void log(String msg) {
        String className = adPlatConfig.platId +
                "------Moloco S2S Video ";
        LogUtil.LogDByDebug(className + msg);
    }

    /**
     * Clears the pending state and sets winNoticeSent before notifying, so repeated show calls on
     * the same bid send nothing more.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }

        String nurl = pendingWinNurl;
        double winnerPrice = pendingWinWinnerPrice;

        pendingWinNurl = null;
        pendingWinWinnerPrice = 0.0;
        hasPendingWinNotice = false;
        winNoticeSent = true;

        notifyDisplayWinner(true, nurl, null, winnerPrice, null);
    }

    @Override
    public boolean isLoaded() {
        if(videoAd != null){
            log("isLoaded " + videoAd.isLoaded());

        }
        return videoAd != null && videoAd.isLoaded();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0.0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        resultBidder = bidResult;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // destroy releases the SDK ad before the reference is dropped, so isLoaded reports false
        // afterwards.
        loadListener = null;
        showListener = null;
        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = ids[0];
        String adId = ids[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adId)) {
            return null;
        }

        // Recreated on every call and reused by startRequestAd, so preLoadBid must run before a
        // request.
        mediationInfo = new MediationInfo("Adv");
        // On the first call this only starts init and returns null, so that round makes no bid; a
        // later call, once init has finished, fetches the token.
        if (!MolocoInitManager.getInstance().isInit()) {
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        // Cleared so a token from an earlier round is not reused when this callback fails or comes
        // too late.
        token = null;
        final CountDownLatch tokenLatch = new CountDownLatch(1);
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String token, @Nullable MolocoAdError.ErrorType error) {
                if (error != null) {
                    log("onBidTokenResult errorCode " + error.getErrorCode() + " msg " + error.getDescription());
                } else {
                    MolocoRewardedVideoAdapter.this.token = token;
                }
                // The latch is counted down on success and on error alike, so the wait ends early
                // either way.
                if (tokenLatch != null) {
                    tokenLatch.countDown();
                }
            }
        });
        try {
            log("latch await");
            // Waits up to the milliseconds in the custom param, with 150 passed as the fallback;
            // on timeout the code goes on and the empty-token check below ends the bid.
            tokenLatch.await(StringUtils.parseInt(adzConfig.customParams.get(MolocoInitManager.MOLOCO_TOKEN_WAIT_TIME), 150), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
            return null;
        }

        // Without a token no bid request is made
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        log("Moloco getBidToken success ");

        BidRequest bidRequest = new BidRequest().setAppId(appId)
                .setPlacementId(adId).setIdVal(adPlatConfig.adIdVals)
                .setPlatId(StringUtils.intToString(168)).setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(0)//0：激励视频 1：插屏
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // A missing param gives null, which is not "0", so the floor is sent by default; only an
        // explicit "0" leaves it out.
        if(!TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"),"0")){
            bidRequest.setS2s_return_floor_price(true);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");

        }
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isSuccess, double winnerPrice,
                                 String failReason, Map<String, Object> extParams) {
        log(" receiveBidResult " + isSuccess+" price " +winnerPrice );
        super.receiveBidResult(isSuccess, winnerPrice, failReason, extParams);
        if (resultBidder == null) {
            return;
        }

        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();

        if (!TextUtils.isEmpty(nurl)) {
            // The macro gets winnerPrice times 1000; a winnerPrice of 0.5 puts 500, formatted by
            // StringUtils.doubleToString, into the URL.
            if (nurl != null && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
                String priceStr = StringUtils.doubleToString(winnerPrice * 1000, "");
                nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", priceStr);
            }
        }

        // A loss is reported at once with both URLs, and any held win is dropped.
        if (!isSuccess) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0.0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, winnerPrice, failReason);
            return;
        }

        // A second win report for the same bid is ignored, whether its notice is still pending or
        // already sent.
        if (winNoticeSent || hasPendingWinNotice) {
            return;
        }

        pendingWinNurl = nurl;
        pendingWinWinnerPrice = winnerPrice;
        // The win is only recorded here; notifyBidWinBeforeShow sends it when the ad is actually
        // about to show.
        hasPendingWinNotice = true;
        return;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始" );
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = ids[0];
        String adId = ids[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(adId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // mPayload comes only from onBidResult, so without a bid result the request fails with
        // false.
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }

        Moloco.createRewardedInterstitial(mediationInfo, adId, null,
                new Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit>() {
                    @Override
                    public Unit invoke(RewardedInterstitialAd rewardedInterstitialAd, MolocoAdError.AdCreateError adCreateError) {
                        // A null ad means creation failed and the error object supplies the
                        // failure code and text.
                        if(rewardedInterstitialAd == null){
                            log("createRewardedInterstitial null");
                            notifyRequestAdFail(adCreateError.getErrorCode(),adCreateError.getDescription());

                        }else{
                            videoAd = rewardedInterstitialAd;
                            // The ad is stored before loading so isLoaded and startShowAd can
                            // reach it.
                            videoAd.load(mPayload, loadListener);
                        }
                        return Unit.INSTANCE;
                    }
                });


        // True means creation was started; load success or failure arrives through the callbacks.
        return true;
    }


    AdLoad.Listener loadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(),molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }
    };

    RewardedInterstitialAdShowListener showListener =new RewardedInterstitialAdShowListener() {
        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed");
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(),molocoAdError.getDescription());
        }

        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyVideoStarted();
            // The display URL is reported off the main thread with the bid price, and only when
            // the bid result carries one.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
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

        @Override
        public void onRewardedVideoCompleted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoCompleted");
        }

        @Override
        public void onRewardedVideoStarted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoStarted");
        }

        @Override
        public void onUserRewarded(@NonNull MolocoAd molocoAd) {
            log("onUserRewarded");
            // The reward is reported first, then completion; onRewardedVideoCompleted only logs,
            // so completion is tied to the reward event.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }
    };
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is rechecked on the UI thread at show time, and the held win notice is
                // sent only when an ad will really be shown.
                if (isLoaded()) {
                    if (videoAd != null) {
                        notifyBidWinBeforeShow();
                        videoAd.show(showListener);
                    }
                }
            }
        });
    }


}
