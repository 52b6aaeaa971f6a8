/*
 * Connects a Facebook Audience Network rewarded video to the rewarded adapter base using
 * server-to-server bidding. The expected order is preLoadBid, then onBidResult, then
 * startRequestAd, then startShowAd. preLoadBid builds a BidRequest from the comma-separated id
 * config and an SDK token. onBidResult keeps the winning result and its payload, which
 * startRequestAd then loads through the shared listener. startShowAd shows the ad on the UI
 * thread. The listener turns SDK callbacks into the base class's notify calls.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.utils.StringUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.jh.utils.LogUtil;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;

public class FacebookRewardedVideoS2S extends RewardedAdapterBase {
    public final static int ADPLAT_S2S_ID = 563;
    private RewardedVideoAd mFacebookRewardedVideoAd;
    private String mPid;
    private BidResult resultBidder;
    private String bidPayLoad = "";

    public FacebookRewardedVideoS2S(Context context, PlatConfig adzConfig,
            AdPlatConfig2 adPlatConfig, AdRequestListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    private void log(String msg){
        String log = adPlatConfig.platId + "------Facebook S2S Video ";
        LogUtil.LogDByDebug(log+msg);
    }

    @Override
    public boolean isLoaded() {
        // Facebook ads can expire after loading, so a loaded ad still counts as unavailable once
        // the SDK marks it invalidated.
        return mFacebookRewardedVideoAd != null && mFacebookRewardedVideoAd.isAdLoaded() && !mFacebookRewardedVideoAd.isAdInvalidated();
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        // The result must not be null, because its payload is read at once. It is kept so
        // receiveBidResult can later report the win or loss URLs.
        resultBidder = result;
        bidPayLoad = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());

    }
    
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // 销毁广告
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.destroy();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        if (ctx == null) {
            return null;
        }
        // At least four comma-separated values are required, but only the first is used here. For
        // example, "123_456,a,b,c" gives placement "123_456" and app id "123".
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 4) {
            return null;
        }
        // When the SDK is not ready, this starts initialization and skips the current bid round by
        // returning null. A later call can bid once init has finished.
        if(!FacebookSdkManager.getInstance().isInit()){
            log( " sdk no Init");
            FacebookSdkManager.getInstance().initSDK(ctx,"",null);
            return null;
        }
        mPid = ids[0];
        String appId = mPid.split("_")[0];
        String token = FacebookSdkManager.getInstance().getFaceBookToken(ctx);
        // Without an SDK token no bid can be built, so the round is skipped.
        if (TextUtils.isEmpty(token)){
            return null;
        }
        BidRequest bidRequest =new BidRequest().setAppId(appId)
                .setPlacementId(mPid)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(StringUtils.intToString(17))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setMaterialType(3)
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        //如果配置用 S2S bidfloor回传类型
        boolean s2sReturnFloorPriceType= !TextUtils.equals((adzConfig.customParams.get("s2s_return_floor_price")),"0");
        // The floor is sent unless the custom param is exactly "0". A missing key yields null, and
        // TextUtils.equals(null, "0") is false, so the floor is still sent.
        if(s2sReturnFloorPriceType){
            bidRequest.setS2s_return_floor_price(s2sReturnFloorPriceType);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }
    
    
    @Override
    public void receiveBidResult(boolean success, double price, String type, Map<String, Object> params) {
        super.receiveBidResult(success, price, type, params);
        // No stored bid result means this adapter never bid, so there are no win or loss URLs to
        // notify.
        if(resultBidder==null)return;
        notifyDisplayWinner(success,resultBidder.getNurl(),resultBidder.getLurl(),price,type);
        
    }

    @Override
    public boolean startRequestAd() {
        log("startRequestAd");
        // A new ad object is built for every request from the mPid set in preLoadBid, so
        // preLoadBid must have run first. bidPayLoad stays "" if no bid result arrived.
        mFacebookRewardedVideoAd = new RewardedVideoAd(ctx, mPid);
        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = mFacebookRewardedVideoAd.buildLoadAdConfig().withAdListener(listener).withBid(bidPayLoad).build();
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.loadAd(loadAdConfig);
        }
        // This returns true as soon as the load starts. Success or failure arrives later through
        // the listener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // ctx is cast to Activity, so it must be one. A finishing activity skips the show.
        if (ctx==null || ((Activity)ctx).isFinishing()){
            return;
        };

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loaded state is checked again inside the runnable, because it can change before
                // the UI thread runs it.
                if (isLoaded()) {
                    mFacebookRewardedVideoAd.show();
                    notifyVideoStarted();
                }
            }
        });
    }

    /**
     * This is the listener attached to every load in startRequestAd. It maps SDK events onto the
     * base notify calls.
     */
    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            log("onAdLoaded");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoCompleted() {
            log("onRewardedVideoCompleted");
            // Completing the video both marks it completed and grants the reward, with an empty
            // reward name.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            log("onError:"+ adError.getErrorMessage());
            // Load errors are reported as request failures with the SDK's own code and message.
            notifyRequestAdFail(adError.getErrorCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdClicked(Ad ad) {
            log( "onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onRewardedVideoClosed() {
            log("onRewardedVideoClosed");
            // 关闭后延迟1秒再发送关闭回调
            new Handler(Looper.getMainLooper())
                    .postDelayed(
                            new Runnable() {
                              public void run() {
                                notifyCloseVideoAd();
                              }
                            },
                            1000);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Impressions are only logged here; no show notification is sent from this callback.
            log("onLoggingImpression");
        }

    };
}
