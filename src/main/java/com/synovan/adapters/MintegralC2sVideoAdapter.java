/*
 * Loads and shows a Mintegral rewarded video won through client-side bidding. preLoadBid takes the
 * placement ID from the third config entry, makes sure the SDK is initialized, and starts a
 * BidManager bid whose callback stores the response and reports its price. startRequestAd then
 * builds the bid handler once and loads it from the stored bid token, and startShowAd plays the
 * video when the handler is ready. receiveBidResult sends the win or loss notice on the stored
 * response, and the video listener turns playback events into the base class's notify calls.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

import bidding.BidRequest;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;

/**
 * mintegral c2s 激励视频
 */
public class MintegralC2sVideoAdapter extends RewardedAdapterBase {
    public static final int ADPLAT_C2S_ID = 326;

    /**
     * Created lazily in startRequestAd and reused; onFinishClearCache drops it, so the next
     * request builds a new one.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler = null; // mTegral 激励视频对象
    /**
     * Set by preLoadBid and read by startRequestAd when the handler is created, so a bid must run
     * first.
     */
    String bidPlacementId;

    public MintegralC2sVideoAdapter(Context context, PlatConfig adFormatConfig, AdPlatConfig2 adPlatConfig2, AdRequestListener2 adRequestListener) {
        super(context, adFormatConfig, adPlatConfig2, adRequestListener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is built only once, so a placement ID changed by a later preLoadBid
                // is not used until onFinishClearCache clears the handler.
                if (mMTGRewardVideoHandler == null) {
                    mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", bidPlacementId);
                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener); // 平台视频监听回调
                }
                //加载广告
                if (responsed != null) {
                    if (mMTGRewardVideoHandler != null) {
                        mMTGRewardVideoHandler.loadFromBid(responsed.getBidToken()); // 开始请求
                    }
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
                // Showing is skipped without any notification when the bid ad is not ready.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) { // 准备好
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached before the handler is dropped, so its callbacks no longer reach
        // this adapter.
        if (null != mMTGRewardVideoHandler) {
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout ends the request through the base class finish().
        finish();
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");

        // At least three comma-separated values are needed; only the third is used as the bid
        // placement ID.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 3) {
            return null;
        }

        bidPlacementId = adIdVals[2];

        if (TextUtils.isEmpty(bidPlacementId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not initialized, initialization is started with the full config string and
        // no bid is made this time.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        BidManager mBidManager = new BidManager("", bidPlacementId);
        mBidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg "+ msg);
                // A failed bid clears any earlier response, so startRequestAd and receiveBidResult
                // skip it, and a price of 0 is reported.
                responsed = null;
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed "+ bidResponsed);
                //广告预加载成功回调
                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0);
                    return;
                }
                // The price string is divided by 1000 before it is reported, so "2500" gives 2.5.
                // A non-numeric price throws NumberFormatException from parseDouble.
                double ecpm = Double.parseDouble(bidResponsed.getPrice()) / 1000;
                responsed = bidResponsed;
                notifyBidPrice(ecpm);
            }
        });
        mBidManager.bid();
        // Returns a new empty BidRequest; null is returned only when the bid could not be started.
        return new BidRequest();
    }

    /**
     * Last successful bid response, read by startRequestAd for its token and by receiveBidResult
     * for win or loss notices.
     */
    private BidResponsed responsed;

    @Override
    public boolean isLoaded() {
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady();
    }


    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String lossReason, Map<String, Object> extraOtherBiddingResults) {
        super.receiveBidResult(isWin, secondPrice, lossReason, extraOtherBiddingResults);
        // With no kept response there is nothing to send to the bidding SDK.
        if (responsed == null) {
            return;
        }

        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is sent with the not-highest-price code, whatever lossReason holds.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    /**
     * mintegral 视频监听回调
     */
    RewardVideoListener rewardVideoListener = new RewardVideoListener() {

        @Override
        public void onAdShow(MBridgeIds ids) {
            // 回调显示状态
            log("onAdShow");
            notifyVideoStarted(); // 通知开始播放
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {//回调关闭
            // 回调移除状态
            log("onAdClose");

            notifyCloseVideoAd(); // 通知完成
        }


        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {//回调失败
            // 广告显示失败
            log("onShowFail");
            // A show failure is reported and then also treated as a close, so the caller sees the
            // ad end.
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {//回调点击
            // 回调视频广告被点击状态
            log("onVideoAdClicked");
            notifyClickAd(); // 通知点击

        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {//回调播放结束
            log("onVideoComplete");

            notifyVideoCompleted(); // 通知视频播放完毕
            // The reward is granted as soon as playback completes, with an empty string argument.
            notifyVideoRewarded(""); // 播放结束即发放奖励
        }


        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            // 广告load成功回调
            log("onLoadSuccess");
        }


        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            // 视频加载准备好回调
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // Success is accepted only when the handler also reports it is ready; otherwise it is
            // reported as a failure so a new request can be made.
            boolean isReady = mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady(); // 是否准备好可用
            if (isReady) {
                String requestId = mMTGRewardVideoHandler.getRequestId(); // 获取请求 ID
                log("creativeId:" + requestId);
                setCreativeId(requestId); // 记录请求 ID
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");

            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
            // 视频加载失败回调
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);

        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            // 结束页面展示回调
            log("onEndcardShow");
        }
    };


    private void log(String msg) {
        String subTag = adPlatConfig.platId + "------Mintegral C2S Video ";
        LogUtil.LogDByDebug(subTag  + msg);
    }
}
