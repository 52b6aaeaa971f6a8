/*
 * Loads and plays a Vungle interstitial won through server-to-server bidding. preLoadBid collects
 * a Vungle bidding token, waiting briefly for it, and returns a bid request carrying that token
 * and an optional floor price. onBidResult stores the winning markup, which startRequestAd passes
 * to InterstitialAd.load. Calls must therefore run in that order. mInterstitialAdListener turns
 * the SDK callbacks into load, show, click and close events, and startShowAd plays the ad on the
 * UI thread once it can play.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bidding.BidRequest;
import bidding.BidResult;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener2;

public class VungleInterstitialAdapter3 extends BaseInterstitialAdapter  {
    public static final int ADPLAT_S2S_ID = 790;//　adapter id
    /**
     * Set by preLoadBid from the second entry of adIdVals; startRequestAd builds the ad with it.
     */
    private String placementId = null;
    private BidResult resultBidder;
    private String token;
    /**
     * Bid payload from onBidResult, used by startRequestAd as the markup to load.
     */
    private String adMarkup;

    public VungleInterstitialAdapter3(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Vungle S2S Interstitial " + msg);
    }

    private InterstitialAd mInterstitialAd;
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }


        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad "+vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(),vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay "+vungleError.getErrorMessage());
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            // A play failure is reported as a show error and then as a close, so the caller also
            // sees the ad end.
            notifyCloseAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id falls back to an empty string when no ad object is given.
            String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
        }
    };

    @Override
    public boolean isLoaded() {
        // The ad counts as loaded only when it exists and the SDK says it can play.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        adMarkup = bidResult.getPayLoad();
        double price = bidResult.getPrice();
        // The bid price is reported unchanged, with no share adjustment.
        notifyBidPrice(price);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // adIdVals is expected as "appId,placementId".
        String[] sArr = adPlatConfig.adIdVals.split(",");
        if (sArr.length < 2) {
            return null;
        }
        placementId = sArr[1];
        // If the SDK is not initialised, initialisation is started with the app id and this
        // round's bid is skipped.
        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, sArr[0], null);
            log(" vungle s2s not init");
            return null;
        }

        // Cleared first so that a token from an earlier call is not reused if this fetch fails or
        // times out.
        token = null;
        CountDownLatch latch = new CountDownLatch(1);
        log("getBidToken");
        // Both callbacks release the latch, so a token error ends the wait early with token still
        // null.
        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenCollected(@NonNull String s) {
                log("onBidTokenCollected "+s);
                token = s;
                latch.countDown();
            }

            @Override
            public void onBidTokenError(@NonNull String s) {
                log("onBidTokenError "+s);
                latch.countDown();
            }
        });
        try {
            log("latch await");
            // Waits at most 150 ms for the token. On timeout the method goes on without one.
            latch.await(150, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is restored, and no request is made without a token.
            Thread.currentThread().interrupt();
            return null;
        }

        // Without a token, either from an error or a timeout, no bid request is made.
        if (TextUtils.isEmpty(token)) {
            log("preLoadBid token null");
            return null;
        }

        // Marks the request as an interstitial (instl 1) and carries the app id, placement id,
        // token and placement keys.
        BidRequest request = new BidRequest()
                .setAppId(sArr[0])
                .setPlacementId(placementId)
                .setPlatId(StringUtils.intToString(7))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(1)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // A floor is sent unless the custom parameter is exactly "0". A missing parameter also
        // sends the configured price as a floor in USD.
        boolean toS2S = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if(toS2S){
            request.setS2s_return_floor_price(toS2S);
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }
        return request;
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double price, String type, Map<String, Object> extra) {
        super.receiveBidResult(isWinBid, price, type, extra);

        if (resultBidder == null) {
            return;
        }
        String winUrl;
        String loseUrl;
        winUrl = resultBidder.getNurl();
        loseUrl = resultBidder.getLurl();
        // The price value is passed on unchanged.
        notifyDisplayWinner(isWinBid, winUrl, loseUrl, price, type);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始 ");
        AdConfig config = new AdConfig();
        // Uses the placementId and adMarkup set by preLoadBid and onBidResult; the result arrives
        // through mInterstitialAdListener.
        mInterstitialAd = new InterstitialAd(ctx, placementId, config);
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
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
                // Checked on the UI thread so that play is only called on an ad that can still
                // play.
                if(isLoaded()){
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }


}
