/*
 * Rewarded video adapter for Vungle ads bought through server-side bidding. preLoadBid splits the
 * configured ids, makes sure the Vungle SDK is initialized, waits briefly for a bidding token and
 * builds the bid request. onBidResult keeps the bid and its payload, and startRequestAd loads a
 * RewardedAd with that payload for the placement chosen in preLoadBid. startShowAd plays the ad
 * once canPlayAd is true, and mRewardedAdListener turns SDK events into the base class
 * notifications. preLoadBid must run before startRequestAd, because it sets placementId.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;
import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.UserAppHelper;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VungleS2SVideoAdapter extends RewardedAdapterBase {
    public static final int ADPLAT_S2S_ID = 790;
    private RewardedAd mRewardedAd;
    private BidResult resultBidder;
    /**
     * Set from the second comma-separated id in preLoadBid; null until then.
     */
    private String placementId = null;
    private String adMarkup;
    /**
     * Written by the token callback and read by preLoadBid after the wait; it is reset to null
     * before each request, so an old token is never sent.
     */
    private String token;

    public VungleS2SVideoAdapter(Context context, PlatConfig adFormatConfig, AdPlatConfig2 adPlatConfig, AdRequestListener2 adsListener) {
        super(context, adFormatConfig, adPlatConfig, adsListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Vungle S2S Video " + msg);
    }

    @Override
    public boolean isLoaded() {
        // Loaded means an ad object exists and the SDK reports it as playable.
        return mRewardedAd != null && mRewardedAd.canPlayAd();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        // The payload is the ad markup later handed to RewardedAd.load; the price is reported
        // unchanged, with no share adjustment.
        adMarkup = bidResult.getPayLoad();
        notifyBidPrice(bidResult.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }


    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is expected as appId,placementId; for example "app1,plc9" gives app id app1 and
        // placement plc9, while a value with no comma yields one part and the bid is skipped.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return null;
        }
        placementId = ids[1];
        // If the SDK is not ready, initialization is started and this round returns no request; a
        // later preLoadBid can bid once init has finished.
        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle s2s not init");
            return null;
        }
        token = null;
        // The latch lets this thread wait for the asynchronous token callback, and either callback
        // counts it down.
        CountDownLatch latch = new CountDownLatch(1);
        log("getBidToken");
        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenCollected(@NonNull String bidToken) {
                log("onBidTokenCollected " + bidToken);
                token = bidToken;
                latch.countDown();
            }

            @Override
            public void onBidTokenError(@NonNull String errorMsg) {
                log("onBidTokenError " + errorMsg);
                latch.countDown();
            }
        });
        try {
            log("latch await");
            // The wait is capped at 150 ms.
            latch.await(150, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag before giving up on this bid.
            Thread.currentThread().interrupt();
            return null;
        }
        // An error callback, or a token that arrives after the wait ends, leaves token empty, so
        // no request is sent.
        if (TextUtils.isEmpty(token)) {
            log("preLoadBid token null");
            return null;
        }

        // The app id and placement come from the split config and the token from the callback just
        // awaited.
        BidRequest request = new BidRequest()
                .setAppId(ids[0])
                .setPlacementId(placementId)
                .setPlatId(StringUtils.intToString(7))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // The floor price is sent unless the custom param is exactly "0"; a missing param also
        // sends it, because TextUtils.equals(null, "0") is false.
        boolean isReturnPrice = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (isReturnPrice) {
            request.setS2s_return_floor_price(isReturnPrice);
            // The floor is the configured ad price, stated in USD.
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }
        return request;
    }

    @Override
    public void receiveBidResult(boolean isWinner, double price, String errMsg, Map<String, Object> extraInfo) {
        super.receiveBidResult(isWinner, price, errMsg, extraInfo);
        // Without a stored bid there are no notice or loss URLs, so nothing is forwarded.
        if (resultBidder == null) {
            return;
        }
        // The price argument is forwarded here, not the stored bid's price.
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), price, errMsg);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut ");
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Each request builds a new RewardedAd with the placement from preLoadBid and a default
        // AdConfig.
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());
        mRewardedAd.setAdListener(mRewardedAdListener);
        // Loads the bid payload; the outcome arrives through mRewardedAdListener, so true only
        // means the load has started.
        mRewardedAd.load(adMarkup);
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
                // Plays only if the ad is still playable when the UI thread runs this; otherwise
                // nothing happens and no error is reported.
                if (isLoaded()) {
                    mRewardedAd.play(ctx);

                }
            }
        });
    }

    /**
     * VideoAdCallbackListener
     */
    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id falls back to an empty string when the SDK passes no ad.
            String creativeId = "";
            if (baseAd != null) {
                creativeId = baseAd.getCreativeId();
            }
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The impression, not onAdStart, is reported as the start of the video.
            notifyVideoStarted();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            // A reward event reports completion first, then the reward with an empty payload.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay ");
            // A play failure reports the error and then a close, so callers see a close even
            // though nothing played.
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            notifyCloseVideoAd();
        }
    };
}
