/*
 * Wraps a Vungle banner as a server-to-server bid ad. preLoadBid parses "appId,placementId",
 * starts SDK init when needed, and otherwise waits up to 150 ms for a bid token to build a
 * BidRequest. onBidResult stores the ad markup, startRequestAd loads it into a new banner view
 * whose listener reports load, impression, click and close, and startShowAd attaches that view on
 * the UI thread. Win and loss notices are sent as soon as the auction result arrives.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bidding.BidResult;
import bidding.BidRequest;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdContext;

public class VungleBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_S2S_ID = 790; // 平台注册的id

    private VungleBannerView mBannerAd;
    /**
     * Set by preLoadBid and used by startRequestAd, so preLoadBid must run first.
     */
    private String placementId = null;
    /**
     * Markup from onBidResult, loaded unchanged into the banner view.
     */
    private String adMarkup ;
    private String token;
    private BidResult resultBidder;

    public VungleBannerAdapter(ViewGroup rootView, Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Vungle S2S Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        adMarkup = bidResult.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        log(" rootView:" + rootView);
        // Detaches the view from rootView before finishAd, then removes the listener so no more
        // callbacks reach this adapter.
        if (null != mBannerAd) {
            if(rootView != null){
                rootView.removeView(mBannerAd);
            }
            mBannerAd.finishAd();
            mBannerAd.setAdListener(null);
            mBannerAd = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] vals = adPlatConfig.adIdVals.split(",");
        // Only the field count is checked, so ",p1" passes with an empty appId.
        if (vals.length < 2) {
            return null;
        }

        String appId = vals[0];
        // Stored even when init is still pending and null is returned below.
        placementId = vals[1];
        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, appId, null);
            log(" vungle s2s not init");
            return null;
        }

        token = null;
        CountDownLatch tokenLatch = new CountDownLatch(1);
        log("getBidToken");
        // The token is requested with the application context; both callbacks count the latch
        // down, so an error ends the wait early.
        VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext(), new BidTokenCallback() {
            @Override
            public void onBidTokenCollected(@NonNull String s) {
                log("onBidTokenCollected " + s);
                token = s;
                tokenLatch.countDown();
            }

            @Override
            public void onBidTokenError(@NonNull String errorMsg) {
                log("onBidTokenError " + errorMsg);
                tokenLatch.countDown(); // 即使失败也要释放 latch
            }
        });
        try {
            log("latch await");
            // A fixed 150 ms wait; a token arriving later is stored but ignored by this call.
            tokenLatch.await(150, TimeUnit.MILLISECONDS); // 等待，最多可根据需求调整
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            Thread.currentThread().interrupt();
            return null;
        }

        // An empty token, from an error or a timeout, means no bid request.
        if (TextUtils.isEmpty(token)) {
            log("preLoadBid token null");
            return null;
        }

        return new BidRequest().setAppId(appId)
                .setPlacementId(placementId)
                .setPlatId(StringUtils.intToString(7))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String type, Map<String, Object> data) {
        super.receiveBidResult(isWinner, winnerPrice, type, data);
        if (resultBidder == null) {
            return;
        }
        // Win or loss is reported at once with both URLs.
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), winnerPrice, type);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // The cast requires ctx to be an Activity; any other Context type throws
        // ClassCastException.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Each request builds a new BANNER-sized view for the placement chosen in preLoadBid.
        mBannerAd = new VungleBannerView(ctx, placementId, VungleAdSize.BANNER);
        mBannerAd.setAdListener(new BannerAdListener() {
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
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                // A play failure reports the error and then a close.
                log("onAdFailedToPlay " + vungleError.getErrorMessage());
                notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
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
                // Success is reported first; the creative id is then taken from the loaded ad, or
                // left empty when baseAd is null.
                log("onAdLoaded ");
                notifyRequestAdSuccess();

                String creativeId = "";
                if (baseAd != null) {
                    creativeId = baseAd.getCreativeId();
                }
                setCreativeId(creativeId);
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }
        });
        mBannerAd.load(adMarkup);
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
                // The view is added only if it still exists, since onFinishClearCache sets it to
                // null.
                if (mBannerAd != null) {
                    addAdView(mBannerAd);
                }
            }
        });
    }
}
