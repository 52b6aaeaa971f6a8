/*
 * Connects Mintegral's bidding new-interstitial handler to the interstitial adapter base using
 * server-to-server bidding. preLoadBid reads the app and unit ids, makes sure the SDK is
 * initialized, and builds a request with the buyer uid as token. onBidResult stores the payload,
 * and startRequestAd creates a handler on the UI thread and loads from that payload. startShowAd
 * shows the ad once the bid is ready. The shared videoListener maps SDK events to notify calls,
 * and success is reported only after resources load and the handler reports the bid ready.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener2;

public class MintegralS2SInterstitial extends BaseInterstitialAdapter {
    public final static int ADPLAT_S2S_ID = 789;
    /**
     * This holds the winning bid's payload and is consumed by loadFromBid in startRequestAd.
     */
    private String mPayload;
    private String mAppid;
    private String mUnitid;
    private MBBidNewInterstitialHandler mbBidNewInterstitialHandler;

    private BidResult resultBidder;

    public MintegralS2SInterstitial(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    private void log(String msg){
        String log = adPlatConfig.platId + "------Mintegral S2S Inters ";
        LogUtil.LogDByDebug(log+msg);
    }

    @Override
    public boolean isLoaded() {
        return mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady();
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        resultBidder = result;
        // The result must not be null, because its payload is read directly.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }


    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");
        if (videoListener != null){
            videoListener = null;
        }
        // Dropping the handler makes isLoaded false until a new request builds another one.
        if (mbBidNewInterstitialHandler != null){
            mbBidNewInterstitialHandler = null;
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] ids = adPlatConfig.adIdVals.split(",");
        // At least three values are required: index 0 is the app id and index 2 the unit id. For
        // example, "111,x,222" gives app "111" and unit "222".
        if (ids.length < 3) {
            return null;
        }
        mAppid = ids[0];
        mUnitid = ids[2];

        // ctx is cast to Activity, so it must be one. An empty unit id or a finishing activity
        // skips the round.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity)ctx).isFinishing()){
            return null;
        }
        // If the SDK is not initialized yet, init is started with the full id string and this
        // round is skipped.
        if(!MintegralSdkManager.getInstance().isInit()){
            MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
            return null;
        }
        // Mintegral's buyer uid serves as the bid token.
        String token= BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+token);
        BidRequest bidRequest= new BidRequest().setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(StringUtils.intToString(15))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId))
                .setInstl(1)
                .setToken(token)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        
        //如果配置用 S2S bidfloor回传类型
        boolean s2sReturnFloorPriceType= !TextUtils.equals((adzConfig.customParams.get("s2s_return_floor_price")),"0");
        // The floor is sent unless the custom param is exactly "0". A missing key yields null,
        // which also enables it.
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
        // Without a stored bid result there are no win or loss URLs to notify.
        if(resultBidder==null)return;
        notifyDisplayWinner(success,resultBidder.getNurl(),resultBidder.getLurl(),price,type);
    }
    
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout ends this adapter's attempt through the base finish.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx==null ||((Activity)ctx).isFinishing()){
            return false;
        };
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh handler is built on the UI thread for each request, with an empty
                // placement id and the unit id. The listener is attached before loading so no
                // callback is missed.
                mbBidNewInterstitialHandler = new MBBidNewInterstitialHandler(ctx, "", mUnitid);
                mbBidNewInterstitialHandler.setInterstitialVideoListener(videoListener);
                // With no payload, the handler exists but nothing loads, so no load callback fires
                // and isLoaded stays false.
                if(TextUtils.isEmpty(mPayload)){
                    return;
                }
                if (mbBidNewInterstitialHandler != null){
                    mbBidNewInterstitialHandler.loadFromBid(mPayload);
                }
            }
        });
        // This returns true once the UI-thread work is queued. The outcome arrives through
        // videoListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log( " startShowAd");
        if (ctx==null ||((Activity)ctx).isFinishing()){
            return;
        };
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, since the handler may be replaced
                // or dropped before the runnable runs.
                if (mbBidNewInterstitialHandler!=null && mbBidNewInterstitialHandler.isBidReady()){
                    mbBidNewInterstitialHandler.showFromBid();
                }
            }
        });
    }

    private NewInterstitialListener videoListener = new NewInterstitialListener() {
        /**
         * This method will be invoked when an ad loads successfully
         * @param campaign
         */
        @Override
        public void onLoadCampaignSuccess(MBridgeIds campaign) {
            // Campaign load success is only logged; success is reported later from
            // onResourceLoadSuccess.
            log("onLoadCampaignSuccess:"+ campaign);
        }

        /**
         * This method will be invoked when the src of ad loads failed
         * @param msg
         */
        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds,String msg) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 errorCode :" + msg);
            // The SDK gives only a message, so -999 is used as the error code.
            notifyRequestAdFail(-999, msg);
        }

        /**
         * This method will be invoked when the src of ad loads successfully
         *
         * @param mBridgeIds ids
         */
        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log( "onResourceLoadSuccess 请求成功"+mBridgeIds);
            // A success callback counts only if the handler also reports the bid ready. Otherwise
            // it is turned into a request failure.
            if (mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady()) {
                String creativeId = mbBidNewInterstitialHandler.getRequestId();
                log("creativeId:" + creativeId);

                // The request id is stored as the creative id before success is notified, so it is
                // set when listeners react.
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        /**
         * This method will be invoked when an Ad fails to show.
         *
         * @param mBridgeIds ids
         * @param msg       Reason for the ad failing to show
         */
        @Override
        public void onShowFail(MBridgeIds mBridgeIds,String msg) {
            log("id: " + mBridgeIds+ " onShowFail 展示失败" + msg);
            notifyShowAdError(-999, msg);
            // A show failure is followed by a close notification, so the caller's flow ends just
            // as it would after a normal close.
            notifyCloseAd();
        }

        /**
         * This method will be invoked when an Ad appears
         *
         * @param mBridgeIds ids
         */
        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: "+ mBridgeIds+ " onAdShow 展示广告" );
            notifyShowAd();
        }

        /**
         * This method will be invoked when the user clicks the ad
         *
         * @param mBridgeIds ids
         */
        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告"+mBridgeIds);
            notifyClickAd();
        }

        /**
         * This method will be invoked when  an ad closed
         *
         * @param mBridgeIds    mBridgeIds
         * @param ivRewardInfo IVRewardInfo
         */
        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo ivRewardInfo) {
            log(" onAdClose 广播广告 "+mBridgeIds);
            notifyCloseAd();
        }

        /**
         * This method will be invoked when the video has finished playing
         * @param mBridgeIds ids
         */
        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            // Video completion is only logged, with no reward or notify call for this
            // interstitial.
            log(" onVideoComplete 视频播放完成"+mBridgeIds);

        }

        /**
         * @param mBridgeIds ids
         * @param rewardInfo {@link RewardInfo}
         */
        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + mBridgeIds);
        }

        /**
         * @param mBridgeIds ids
         */
        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }
    };

}
