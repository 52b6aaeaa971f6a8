/*
 * Runs a server-to-server bid for a Mintegral interstitial video and reports it through the
 * rewarded base class's video callbacks. The calls must come in order: preLoadBid, then
 * onBidResult, then startRequestAd, then startShowAd. preLoadBid reads the app id and unit id,
 * makes sure the SDK is initialised and builds a BidRequest. onBidResult stores the payload and
 * the price, and startRequestAd loads the ad from that payload on the UI thread.
 * interstitialListener turns SDK events into notify calls, and canReportVideoComplete decides
 * whether a close also counts as completion and reward.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;

public class MintegralS2SInterstitialAdapter extends RewardedAdapterBase {

    public final static int ADPLAT_S2S_ID = 240;

    /**
     * Null until onBidResult; while it is null, receiveBidResult reports no win or loss URLs.
     */
    private BidResult resultBidder;
    /**
     * mPayload comes from the bid result and is what startRequestAd loads from.
     */
    private String mUnitid, mAppid, mPayload;
    private MBBidInterstitialVideoHandler mbBidInterstitialVideoHandler;
    /**
     * Written in startShowAd's UI task and in listener callbacks and read on close, so it is
     * volatile to keep it visible across threads.
     */
    private volatile boolean canReportVideoComplete = false;

    public MintegralS2SInterstitialAdapter(Context ctx, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdRequestListener2 listener) {
        super(ctx, adzConfig, adPlatConfig, listener);
    }

    private void log(String text) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Inters To Video " + text);
    }

    @Override
    public boolean isLoaded() {
        // Needs both a created handler and the SDK's bid-ready state, so it is false before
        // startRequestAd and after onFinishClearCache.
        return mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        resultBidder = result;
        // Stored for startRequestAd's loadFromBid; the price is passed on to the auction at once.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (interstitialListener != null) {
            interstitialListener = null;
        }
        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler = null;
        }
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
        // Expects at least three comma-separated values: index 0 is the app id and index 2 the
        // unit id, e.g. "a,b,c" gives app id "a" and unit id "c"; index 1 is not read here.
        String[] vals = adPlatConfig.adIdVals.split(",");
        int length = vals.length;
        if (length < 3) {
            return null;
        }
        mAppid = vals[0];
        mUnitid = vals[2];

        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // Starts initialisation with the full adIdVals and sends no bid this round, so a bid is
        // only possible on a later call once init has finished.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(this.ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The SDK's buyer uid goes into the request as its token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        BidRequest request = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(StringUtils.intToString(15))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(1)
                .setToken(buyerid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // The floor is on unless the custom param is exactly "0": a missing value gives null, and
        // TextUtils.equals(null, "0") is false, so isFloor is true.
        String returnFloorPrice = adzConfig.customParams.get("s2s_return_floor_price");
        // 配置也为空时，默认 开启
        boolean isFloor = !TextUtils.equals(returnFloorPrice, "0");
        if (isFloor) {
                request.setS2s_return_floor_price(isFloor);
                // The floor is the configured ad price, in USD.
                request.setBidFloor(getConfigAdPrice());
                request.setBidFloorCur("USD");
        }
        return request;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String lossType,
                                 Map<String, Object> params) {
        // The base class handles the outcome first; then the stored bid's win and loss URLs are
        // reported with the winner price.
        super.receiveBidResult(isWin, winnerPrice, lossType, params);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winnerPrice, lossType);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is made on each request, replacing the old one, and the listener
                // is attached before loading so that no load callback is missed.
                mbBidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(ctx, "", mUnitid);
                mbBidInterstitialVideoHandler.setInterstitialVideoListener(interstitialListener);
                // With no payload yet, the handler exists but no load starts, and the true return
                // only means the task was posted.
                if (TextUtils.isEmpty(mPayload)) {
                    return;
                }
                if (mbBidInterstitialVideoHandler != null) {
                    mbBidInterstitialVideoHandler.loadFromBid(mPayload);
                }
            }
        });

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
                // Cleared before each show so that a flag left from an earlier show cannot grant a
                // reward.
                canReportVideoComplete = false;
                if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                    mbBidInterstitialVideoHandler.showFromBid();
                }
            }
        });
    }

    private NewInterstitialListener interstitialListener = new NewInterstitialListener() {

        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告" + mBridgeIds);
            notifyClickAd();

        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + mBridgeIds);
            // A reward is granted only if onAdShow fired after the last startShowAd with no show
            // failure since; the close is always reported.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + mBridgeIds);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdShow 展示广告");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);

        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:" + mBridgeIds);
        }

        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
            log("id: " + mBridgeIds + "onResourceLoadFail " + "请求失败 errorCode :" + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功" + mBridgeIds);

            // A load callback counts as success only if the handler also reports the bid ready;
            // its request id is used as the creative id.
            if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                String creativeId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            log("id: " + mBridgeIds + " onShowFail 展示失败" + s);
            // Cleared so that a close after a failed show grants no reward.
            canReportVideoComplete = false;
            notifyShowAdError(-999, s);
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete" + mBridgeIds);
        }
    };
}
