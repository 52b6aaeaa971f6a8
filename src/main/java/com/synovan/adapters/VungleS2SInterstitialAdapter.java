/*
 * Runs a server-to-server bidded Vungle interstitial. preLoadBid takes the placement from the
 * second config value, only starts SDK init on its first call and returns null, and later waits up
 * to 150 ms for a bidding token before building a BidRequest. onBidResult stores the payload as ad
 * markup, and startRequestAd builds a new InterstitialAd for the stored placement and loads it
 * with that markup, so the bid round must finish first. receiveBidResult forwards win or loss at
 * once with both notice URLs. The listener maps load, impression, click, end and play failure to
 * the base notifications, and startShowAd plays on the UI thread when the ad can play.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import bidding.BidRequest;
import bidding.BidResult;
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
import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdSettingsListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VungleS2SInterstitialAdapter extends BaseSplashAdapter {

    //平台id
    public static final int ADPLAT_S2S_ID = 790;
    private static final String TAG = "------Vungle S2S HotSplashAdapter ";

    private InterstitialAd mInterstitialAd;
    /**
     * Set by preLoadBid and read by startRequestAd; it stays null until preLoadBid has run.
     */
    private String placementId = null;
    /**
     * Filled from the bid payload in onBidResult and passed to load.
     */
    private String adMarkup = null;
    private BidResult resultBidder;//竞价数据
    private String token;//s2s竞价token


    public VungleS2SInterstitialAdapter(ViewGroup parentContainer, Context ctx, PlatConfig adzConfig,
                                        AdPlatConfig2 adapterConfig, AdSettingsListener platListener) {
        super(parentContainer, ctx, adzConfig, adapterConfig, platListener);
    }

    private void log(String msg) {
        String className = adPlatConfig.platId +
                TAG;
        LogUtil.LogDByDebug(className + msg);
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return null;
        }
        // Stored even when the SDK is not yet initialized, so a later request still has the
        // placement.
        placementId = ids[1];

        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle s2s not init");
            return null;
        }

        token = null;
        final CountDownLatch tokenLatch = new CountDownLatch(1);
        log("getBidToken");

        // The application context is used for the token, not ctx.
        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenCollected(@NonNull String token) {
                log("onBidTokenCollected " + token);
                VungleS2SInterstitialAdapter.this.token = token;
                tokenLatch.countDown();
            }

            @Override
            public void onBidTokenError(@NonNull String error) {
                log("onBidTokenError " + error);
                tokenLatch.countDown();
            }
        });
        try {
            log("latch await");
            // A fixed 150 ms wait; both callbacks count down, so an error ends the wait early.
            tokenLatch.await(150, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            Thread.currentThread().interrupt();
            return null;
        }


        // A timeout or token error leaves token null, so this round makes no bid.
        if (TextUtils.isEmpty(token)) {
            log("preLoadBid token null");
            return null;
        }

        return new BidRequest().setAppId(ids[0])
                .setPlacementId(placementId).setPlatId(StringUtils.intToString(7))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(1)//0：激励视频 1：插屏,
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isSuccess, double winnerPrice,
                                 String failReason, Map<String, Object> extParams) {
        super.receiveBidResult(isSuccess, winnerPrice, failReason, extParams);
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();

        // Win and loss are both reported right away, with the notice and loss URLs from the stored
        // bid result.
        notifyDisplayWinner(isSuccess, nurl, lurl, winnerPrice, failReason);

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始"+"  placementId:"+placementId);
        // Each request builds a new ad object and listener binding, replacing the previous ad.
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        return true;
    }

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
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToPlay:" + adError.getErrorMessage());
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
            // A play failure also reports a close, so the caller sees both the error and the end
            // of the ad.
            notifyCloseAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // Show is reported on impression; onAdStart does nothing.
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded");
            // The creative id comes from the loaded ad, with an empty string as the fallback.
            if(baseAd!=null){
                setCreativeId(baseAd.getCreativeId());
            } else{
                setCreativeId("");
            }
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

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
                // canPlayAd is checked on the UI thread just before play, so an ad that cannot
                // play is skipped without an error notification.
                if (isLoaded()) {
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }


}
