package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;
import bidding.BidRequest;
import bidding.BidResult;
import bidfloor.BidFloorHelper;
import com.common.common.OnlineConfig;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceCalculator;
import vast.VastInteractionListener;
import vast.VastLoadListener;
import vast.VastRewardVideo;

import java.util.Map;

/**
 * Rewarded-video adapter for OpenRTB S2S bids whose adm is VAST XML.
 */
public class OrtbS2SVideoAdapter extends RewardedAdapterBase {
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
        // The load timeout is algorix_request_time, in seconds. An unset or unparseable value
        // gives 45, and values below 10 are raised to 10. For example, "5" gives 10000 ms and "x"
        // gives 45000 ms.
        String requestTime = OnlineConfig.getOnlineConfigParams("algorix_request_time");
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
        // This must be set before startRequestAd, which passes getReqOutTime to load.
        setReqOutTime(reqTime * 1000);
        vastXml = bidResult.getAdm();
        // Each escaped \" becomes a plain quote before the XML is handed to VastRewardVideo.
        vastXml = vastXml.replace("\\\"", "\"");
        MaxPriceCalculator calculator = MaxPriceCalculator.getInstance();
        // The bid price is reported after the share percentage is applied.
        double realPrice = calculator.getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent);
        notifyBidPrice(realPrice);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache ");
        if (mVastRewardVideo != null) {
            // The reference is kept after destroy, so isLoaded still asks the destroyed object.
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
        // The notice price comes from the stored bid price, not the auction's price argument.
        double realPrice = calculator.getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent);
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), realPrice, errMsg);
    }

    @Override
    public void requestTimeOut() {
    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // vastXml must have been set by onBidResult first.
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
                // Video start and the bid's burl both fire on display.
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

            // Completion is reported only with the reward. onComplete reports nothing.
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

        // The load gives up after getReqOutTime milliseconds.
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
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (mVastRewardVideo != null) {
            mVastRewardVideo.show();
        }
    }

}
