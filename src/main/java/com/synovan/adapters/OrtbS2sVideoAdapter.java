/*
 * Two adapters play a VAST video won through a server-side bid: the outer class as an
 * interstitial-style ad and the nested class as a rewarded video. Each builds a BidRequest in
 * preLoadBid. onBidResult keeps the returned BidResult, sets the load timeout from an online
 * config value, unescapes the ad markup into vastXml and reports the adjusted price.
 * startRequestAd must come after onBidResult, because it builds the VastRewardVideo from vastXml
 * and loads it with that timeout. On display the burl is reported, and receiveBidResult passes the
 * nurl and lurl along with the win outcome.
 */
package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.KeyboardUtil;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceCalculator;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import bidding.BidFloorHelper;
import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdEventListener2;
import listener.AdRequestListener2;
import vast.VastInteractionListener;
import vast.VastLoadListener;
import vast.VastRewardVideo;

/**
 * 集市 S2S 加载看视频
 */
public class OrtbS2sVideoAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 3;

    private static final String TAG = "------Ortb S2S Inter Video ";

    private VastRewardVideo mVastRewardVideo; // 集市视频播放控件

    /**
     * Set in onBidResult; while it is null, receiveBidResult and receiveBidShow report nothing.
     */
    private BidResult resultBidder; // 竞价获取到的结果

    /**
     * VAST markup taken from the bid's adm with escaped quotes restored; consumed by
     * startRequestAd.
     */
    private String vastXml; // 视频物料


    public OrtbS2sVideoAdapter(Context context, PlatConfig platConfig, AdPlatConfig2 platConfig2
            , AdEventListener2 eventListener) {
        super(context, platConfig, platConfig2, eventListener);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");

        BidRequest bidRequest = new BidRequest();
        // Request fields come from the plat and adz configs; this class also sets instl to 1,
        // which the nested rewarded class leaves out.
        bidRequest.setPlatId(adPlatConfig.platType + "")
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(3)
                .setInstl(1)
                .setIdVal(adPlatConfig.adIdVals);
        // The floor is set from the adz custom params and the configured ad price.
        BidFloorHelper.setBidFloor(adzConfig.customParams, bidRequest,getConfigAdPrice());
        return bidRequest;
    }

    @Override
    public void requestTimeOut() {

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // vastXml must already be filled by onBidResult; each request replaces the player with a
        // new one.
        mVastRewardVideo = new VastRewardVideo(ctx, vastXml, adzConfig.adzType, adPlatConfig.platId);
        // 视频监听回调
        mVastRewardVideo.setInteractionListener(new VastInteractionListener() {

            @Override
            public void onDisplay() {
                log("onDisplay");
                // 显示回调
                notifyShowAd();

                // 竞胜通知
                receiveBidShow();
            }

            // Reward and completion are not forwarded in this interstitial variant; the ad ends
            // through onClose.
            @Override
            public void onReward() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onClick() {
                log("click");
                // 点击回调
                notifyClickAd();
            }

            @Override
            public void onClose() {
                log(" onClose");
                // 关闭回调
                notifyCloseAd();
            }

            @Override
            public void onShowError() {
                log("onShowError ");
                // 显示失败回调
                notifyShowAdError(-999, "");
            }

        });
        // 视频物料加载回调
        mVastRewardVideo.load(new VastLoadListener() {
            @Override
            public void onAdLoad() {
                log(" onAdLoad ");
                // 加载成功
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdFail() {
                log("onAdFail ");
                // 加载失败
                notifyRequestAdFail(-999, "");

            }
        }, getReqOutTime());




        // Returns true once loading has started; the outcome arrives through onAdLoad or onAdFail,
        // bounded by getReqOutTime().
        return true;
    }






    @Override
    public void startShowAd() {
        log("startShowAd ");
        // Showing does nothing if no request has created the player.
        if(mVastRewardVideo != null){
            mVastRewardVideo.show();
        }
    }

    @Override
    public boolean isLoaded() {
        return mVastRewardVideo != null && mVastRewardVideo.isLoaded();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache ");

        // The player is destroyed but the field is not cleared; the next startRequestAd replaces
        // it.
        if (null != mVastRewardVideo) {
            mVastRewardVideo.destroy();
        }


    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        resultBidder = bidResult;
        // Timeout in seconds from online config: the default is 45, non-numeric text falls back to
        // 45, and anything below 10 is raised to 10. Example: "5" gives 10, so setReqOutTime gets
        // 10000 ms; "30" gives 30000.
        String timeDis =  KeyboardUtil.getOnlineConfigParams("algorix_request_time");
        int algorixTime = 45;
        if(!TextUtils.isEmpty(timeDis)){
            try {
                algorixTime = Integer.parseInt(timeDis);
            }catch (Exception e){
                algorixTime = 45;
            }

        }
        algorixTime = Math.max(10,algorixTime);
        setReqOutTime(algorixTime * 1000);

        String adm = bidResult.getAdm();
        // Replaces each backslash-quote pair with a plain quote, so id=\"a\" in the markup becomes
        // id="a". The result is stored for startRequestAd, and the price reported next is the bid
        // price adjusted by MaxPriceCalculator with the share percent.
        adm = adm.replace("\\\"" , "\"");
        vastXml = adm;
        // 设置价格
        notifyBidPrice(MaxPriceCalculator.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent));

    }

    @Override
    public void receiveBidResult(boolean win, double secondPrice, String lossReason, Map<String, Object> extraOtherBiddingResults) {
        // The base class handles the result first. The win or loss URLs are then reported only if
        // a bid result was kept, with the price recalculated by getReceiveBidPrice from the raw
        // bid price and the share percent.
        super.receiveBidResult(win,secondPrice,lossReason,extraOtherBiddingResults);

        if(resultBidder == null){
            return;
        }
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl()
                , MaxPriceCalculator.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent),lossReason);

    }
    /**
     * 竞胜上报
     */
    private void receiveBidShow() {
        // The burl is reported at display time together with the raw bid price.
        if(resultBidder != null){
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    private void log(String msg) {
        String subTag = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(subTag + msg);
    }

    /**
     * Rewarded variant of the same flow, with the same bid handling and timeout rule. Its request
     * leaves out instl. Display maps to notifyVideoStarted, onReward reports both completion and
     * reward, and close maps to notifyCloseVideoAd.
     */
    public static class OrtbS2SVideoAdapter extends RewardedAdapterBase {
        public static final int ADPLAT_S2S_ID = 3;
        private VastRewardVideo mVastRewardVideo;
        private BidResult resultBidder;
        private String vastXml;
        private static final String TAG = "------Ortb S2S Video ";

        public OrtbS2SVideoAdapter(Context context, PlatConfig adFormatConfig, AdPlatConfig2 adPlatConfig, AdRequestListener2 adsListener) {
            super(context, adFormatConfig, adPlatConfig, adsListener);
        }


        private void log(String msg) {
            LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
        }

        private void receiveBidShow() {
            if (resultBidder != null) {
                notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
            }
        }

        @Override
        public boolean isLoaded() {
            return mVastRewardVideo != null && mVastRewardVideo.isLoaded();

        }

        @Override
        public void onBidResult(BidResult bidResult) {
            log("onBidResult ");
            this.resultBidder = bidResult;
            // Same timeout rule as the outer class: the default is 45 s, unparsable text keeps 45,
            // and the minimum is 10; for example "0" becomes 10 and 10000 ms is set.
            String requestTime = KeyboardUtil.getOnlineConfigParams("algorix_request_time");
            int reqTime = 45;
            try {
                if (!TextUtils.isEmpty(requestTime)) {
                    reqTime = Integer.parseInt(requestTime);
                }
            } catch (Exception e) {
                reqTime = 45;
            }
            reqTime = Math.max(10, reqTime);
            log("reqTime " + reqTime);
            setReqOutTime(reqTime * 1000);
            vastXml = bidResult.getAdm();
            // Backslash-quote pairs are unescaped as in the outer class before the markup is
            // handed to VastRewardVideo.
            vastXml = vastXml.replace("\\\"", "\"");
            MaxPriceCalculator calculator = MaxPriceCalculator.getInstance();
            // The reported price is the bid price adjusted by MaxPriceCalculator with the platform
            // share percent.
            double realPrice = calculator.getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent);
            notifyBidPrice(realPrice);
        }

        @Override
        public void onFinishClearCache() {
            log(" onFinishClearCache ");
            if (mVastRewardVideo != null) {
                mVastRewardVideo.destroy();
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
            log("preLoadBid ");
            BidRequest request = new BidRequest()
                    .setPlatId(adPlatConfig.platType + "")
                    .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                    .setAdzType(adzConfig.adzType)
                    .setzKey(adzConfig.adzCode)
                    .setOpenRtb(1)
                    .setMaterialType(3)
                    .setIdVal(adPlatConfig.adIdVals);
            BidFloorHelper.setBidFloor(adzConfig.customParams, request, getConfigAdPrice());

            return request;
        }

        @Override
        public void receiveBidResult(boolean isWinner, double price, String errMsg, Map<String, Object> extraInfo) {
            super.receiveBidResult(isWinner, price, errMsg, extraInfo);
            if (resultBidder == null) {
                return;
            }
            MaxPriceCalculator calculator = MaxPriceCalculator.getInstance();
            // The win and loss URLs get the price from getReceiveBidPrice, a separate calculation
            // from the one reported at bid time.
            double realPrice = calculator.getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent);
            notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), realPrice, errMsg);
        }

        @Override
        public void requestTimeOut() {
        }


        @Override
        public boolean startRequestAd() {
            log(" 广告开始");
            // Depends on vastXml from onBidResult; the load timeout used below is the one set
            // there.
            mVastRewardVideo = new VastRewardVideo(ctx, vastXml, adzConfig.adzType, adPlatConfig.platId);
            mVastRewardVideo.setInteractionListener(new VastInteractionListener() {
                @Override
                public void onShowError() {
                    //播放错误
                    notifyShowAdError(-999, "");
                }

                @Override
                public void onDisplay() {
                    log("onDisplay");
                    notifyVideoStarted();
                    receiveBidShow();
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onClose() {
                    log(" onClose");
                    notifyCloseVideoAd();
                }

                // The reward is granted here rather than in onComplete, which is left empty;
                // completion and reward are notified together.
                @Override
                public void onReward() {
                    log(" onReward");
                    notifyVideoCompleted();
                    notifyVideoRewarded("");

                }

                @Override
                public void onClick() {
                    log("click");
                    notifyClickAd();
                }

            });

            mVastRewardVideo.load(new VastLoadListener() {
                @Override
                public void onAdFail() {
                    log("onAdFail ");
                    notifyRequestAdFail(-999, "");
                }

                @Override
                public void onAdLoad() {
                    log(" onAdLoad ");
                    notifyRequestAdSuccess();

                }
            }, getReqOutTime());
            // Returns true as soon as loading starts; success or failure arrives through the load
            // listener.
            return true;
        }

        @Override
        public void startShowAd() {
            log("startShowAd ");
            // Nothing is shown until a request has created the player.
            if (mVastRewardVideo != null) {
                mVastRewardVideo.show();
            }
        }

    }
}
