package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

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
import vast.VastLoadListener;
import vast.VastVideoAd;
import vast.VastVideoListener;

/**
 * 集市 S2S 加载看视频
 */
public class OrtbS2sVideoAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 3;

    private static final String TAG = "------Ortb S2S Inter Video ";

    private VastVideoAd mVastRewardVideo; // 集市视频播放控件

    private BidResult resultBidder; // 竞价获取到的结果

    private String vastXml; // 视频物料


    public OrtbS2sVideoAdapter(Context context, PlatConfig platConfig, AdPlatConfig2 platConfig2
            , AdEventListener2 eventListener) {
        super(context, platConfig, platConfig2, eventListener);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" prLoadBid");

        // Fields are set first so that BidFloorHelper can add the floor to the built request.
        BidRequest bidRequest = new BidRequest();
        bidRequest.setPlatId(adPlatConfig.platType + "")
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(3)
                .setInstl(1)
                .setIdVal(adPlatConfig.adIdVals);
        BidFloorHelper.setBidFloor(adzConfig.customParams, bidRequest,getConfigAdPrice());
        return bidRequest;
    }

    @Override
    public void requestTimeOut() {

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // vastXml comes from onBidResult, so this must run after a bid result has arrived.
        mVastRewardVideo = new VastVideoAd(ctx, vastXml, adzConfig.adzType, adPlatConfig.platId);
        // 视频监听回调
        mVastRewardVideo.setVideoListener(new VastVideoListener() {

            @Override
            public void onDisplay() {
                log("onDisplay");
                // 显示回调
                notifyShowAd();

                // 竞胜通知
                receiveBidShow();
            }

            // Reward and completion are ignored because this adapter serves the video as an
            // interstitial.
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
        mVastRewardVideo.loadAd(new VastLoadListener() {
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




        return true;
    }






    @Override
    public void startShowAd() {
        log("startShowAd ");
        if(mVastRewardVideo != null){
            mVastRewardVideo.show();
        }
    }

    @Override
    public boolean isLoaded() {
        return mVastRewardVideo != null && mVastRewardVideo.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache ");

        if (null != mVastRewardVideo) {
            mVastRewardVideo.destroy();
        }


    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        resultBidder = bidResult;
        // The online value is read in seconds. It defaults to 45 when empty or unparseable and is
        // raised to at least 10. For example, "5" gives 10000 ms and "60" gives 60000 ms.
        String timeDis =  com.common.common.KeyboardUtil.getOnlineConfigParams("algorix_request_time");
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
        // Turns escaped quotes (backslash then quote) into plain quotes before the markup is used
        // as VAST XML.
        adm = adm.replace("\\\"" , "\"");
        vastXml = adm;
        // 设置价格
        notifyBidPrice(MaxPriceCalculator.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent));

    }

    @Override
    public void receiveBidResult(boolean win, double secondPrice, String lossReason, Map<String, Object> extraOtherBiddingResults) {
        super.receiveBidResult(win,secondPrice,lossReason,extraOtherBiddingResults);

        // Without a bid result there are no URLs to notify.
        if(resultBidder == null){
            return;
        }
        // Both notice URLs are passed along with a price adjusted by sharePercent.
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl()
                , MaxPriceCalculator.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent),lossReason);

    }
    /**
     * 竞胜上报
     */
    private void receiveBidShow() {
        if(resultBidder != null){
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    private void log(String msg) {
        String subTag = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(subTag + msg);
    }


}
