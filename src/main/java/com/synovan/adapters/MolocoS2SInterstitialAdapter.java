/*
 * Bids for and shows a Moloco interstitial through a server-side auction, with one instance used
 * per placement. preLoadBid gets a Moloco bid token and builds the BidRequest. onBidResult stores
 * the returned payload and price, and receiveBidResult handles the win or loss notice.
 * startRequestAd loads the payload into a new InterstitialAd, and startShowAd shows it. The two
 * anonymous listeners pass SDK load and show events to the base class notify methods. A won
 * auction's notice URL is held back and sent just before the ad is shown, and the billing URL is
 * reported once the show succeeds.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bidding.BidRequest;
import bidding.BidResult;
import config.PlatConfig;
import config.AdPlatConfig2;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import listener.AdEventListener2;
import thread.ThreadPoolUtil;

public class MolocoS2SInterstitialAdapter extends BaseInterstitialAdapter {
    public final static int ADPLAT_S2S_ID = 415;

    /**
     * Created in the createInterstitial callback of startRequestAd, read by isLoaded and
     * startShowAd, and destroyed and set to null in onFinishClearCache.
     */
    private InterstitialAd interstitialAd;

    /**
     * Copied from the bid result in onBidResult; startRequestAd refuses to load without it, so
     * onBidResult must run before startRequestAd.
     */
    private String mPayload;
    /**
     * Set by the bid token callback and reset to null at the start of each preLoadBid, so a token
     * from an earlier round is never reused.
     */
    private String token;
    private MediationInfo mediationInfo;

    /**
     * The latest bid result, which supplies nurl and lurl to receiveBidResult and burl and price
     * after a successful show.
     */
    private BidResult resultBidder;

    /**
     * A won auction's nurl and price are kept in the pending fields until show, and winNoticeSent
     * limits this to one win notice per bid result; onBidResult resets all four fields.
     */
    private boolean winNoticeSent;
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;

    private void log(String msg) {
        String TAG = adPlatConfig.platId + "------Moloco S2S Inter ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            MolocoAdError.ErrorType errorType = molocoAdError.getErrorType();
            log("onLoadFailed: " + errorType.getErrorCode() + " " + molocoAdError.getDescription());
            int code = errorType.getErrorCode();
            // The SDK error type's numeric code and the error description are passed on as the
            // request failure.
            notifyRequestAdFail(code, molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }
    };

    InterstitialAdShowListener showListener = new InterstitialAdShowListener() {

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdClose");
            notifyCloseAd();
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed");
            MolocoAdError.ErrorType error = molocoAdError.getErrorType();
            int code = error.getErrorCode();
            notifyShowAdError(code, molocoAdError.getDescription());
        }

        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onInterstitialAdShow");
            notifyShowAd();
            // 上报 burl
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

    };

    public MolocoS2SInterstitialAdapter(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        adLoadListener = null;
        showListener = null;

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

    }

    @Override
    public boolean isLoaded() {

        if(interstitialAd != null) {
            log("isLoaded " + interstitialAd.isLoaded());
        }
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is expected as "appId,placementId" and any further entries are ignored; a value
        // such as "abc" splits into one entry, so no bid is made.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = adIdVals[0];
        String placementId = adIdVals[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return null;
        }
        mediationInfo = new MediationInfo("Adv");
        // If the SDK is not yet initialized, initialization starts and this round returns no bid
        // request; a later call can bid once initialization is done.
        if (!MolocoInitManager.getInstance().isInit()) {
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        token = null;
        // The latch blocks the calling thread until the token callback counts it down or the wait
        // below times out.
        CountDownLatch latch = new CountDownLatch(1);
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null) {
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                } else {
                    token = bidToken;
                }

                if (null != latch) {
                    latch.countDown();
                }
            }
        });
        try {
            log("latch await");
            // The wait in milliseconds comes from a custom parameter, with 150 passed to parseInt
            // as the fallback. On timeout, await simply returns and token is still null, so the
            // check below returns no request.
            int waitTime = StringUtils.parseInt(adzConfig.customParams.get(MolocoInitManager.MOLOCO_TOKEN_WAIT_TIME), 150);
            latch.await(waitTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is restored because catching InterruptedException clears it.
            Thread.currentThread().interrupt();
            return null;
        }
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        log("Moloco getBidToken success ");

        BidRequest bidRequest = new BidRequest()
                .setAppId(appId)
                .setPlacementId(placementId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(StringUtils.intToString(168))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(1)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        String key = "s2s_return_floor_price";
        String v = adzConfig.customParams.get(key);
        // Floor fields are added unless the parameter is exactly "0"; a missing parameter (null)
        // also enables them.
        boolean isS2S = !TextUtils.equals(v, "0");
        if (isS2S) {
            bidRequest.setS2s_return_floor_price(isS2S);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // 清空缓存
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;

        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());

        log(" onBidResult mPayload " + mPayload);
    }


    /**
     * Sends the held win notice at most once. The pending fields are cleared and winNoticeSent is
     * set before the call, so a repeated show does not send it again.
     */
    private void notifyBidWinBeforeShow() {
        if (!winNoticeSent && hasPendingWinNotice) {
            String nurl = pendingWinNurl;
            double price = pendingWinWinnerPrice;
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            winNoticeSent = true;

            notifyDisplayWinner(true, nurl, null, price, null);
        }
    }


    @Override
    public void receiveBidResult(boolean isWinBid, double losePrice, String type, Map<String, Object> extensionData) {
        log(" receiveBidResult " + isWinBid + " price " + losePrice);
        // The base class is told of the result first; the adapter's own notices are only sent when
        // a bid result exists.
        super.receiveBidResult(isWinBid, losePrice, type, extensionData);

        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();

        String lurl = resultBidder.getLurl();
        String auctionMinimumBidToWin = "${AUCTION_MINIMUM_BID_TO_WIN}";
        // The auction macro is replaced in every occurrence with losePrice times 1000, so 0.0025
        // becomes 2.5 before doubleToString formats it. This applies to both win and loss notices.
        if (!TextUtils.isEmpty(nurl) && nurl.contains(auctionMinimumBidToWin)) {
            double price = losePrice * 1000;
            String price_format = StringUtils.doubleToString(price, "");
            nurl = nurl.replace(auctionMinimumBidToWin, price_format);
        }

        // A loss is reported at once with lurl, and any held win notice is dropped.
        if (!isWinBid) {
            // 清空缓存
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;

            notifyDisplayWinner(false, nurl, lurl, losePrice, type);
            return;
        }

        // 赢：未上报过则缓存，等展示前再上报
        if (!winNoticeSent) {
            if (!hasPendingWinNotice) {
                pendingWinNurl = nurl;
                pendingWinWinnerPrice = losePrice;
                hasPendingWinNotice = true;
            }
        }
    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = adIdVals[0];
        String placementId = adIdVals[1];
        // ctx must be an Activity, since it is cast for the isFinishing check.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }

        // The SDK hands back either an ad or a creation error. A created ad loads the payload and
        // reports through adLoadListener, so returning true only means the request was started.
        Moloco.createInterstitial(mediationInfo, placementId, null, new Function2<InterstitialAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(InterstitialAd ad, MolocoAdError.AdCreateError error) {
                if (ad != null) {
                    interstitialAd = ad;
                    interstitialAd.load(mPayload, adLoadListener);
                } else {
                    log("createInterstitial null");
                    notifyRequestAdFail(error.getErrorCode(), error.getDescription());
                }

                return Unit.INSTANCE;
            }
        }) ;
        return true;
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
                // Load state is checked again on the UI thread when the runnable runs, and the win
                // notice is sent only right before an ad that is about to be shown.
                if (isLoaded() && interstitialAd != null) {
                    notifyBidWinBeforeShow();
                    interstitialAd.show(showListener);
                }
            }
        });
    }
}
