/*
 * Connects an MBridge SDK interstitial handler to the base interstitial lifecycle. startRequestAd
 * reads the unit id from the comma-separated config, initializes the SDK, and then calls
 * loadVideo. loadVideo creates or reuses the handler on the UI thread, then either reports an ad
 * that is already ready or starts a load. videoListener turns SDK callbacks into notify calls for
 * load success or failure, show, click and close. startShowAd shows the ad only when the handler
 * is ready, and onFinishClearCache detaches the listener and drops the handler.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralNewInterstitialAdapter extends BaseInterstitialAdapter {
   private String mPid;
    public final static int ADPLAT_ID = 661;
    public final static int ADPLAT_ID2 = 804;
    private  static String TAG = ADPLAT_ID+"------Mintegral New Inters ";
    /**
     * Created in loadVideo and shared by the listener and the show path. It is null before the
     * first load, after a show failure and after cache clearing.
     */
    private MBNewInterstitialHandler interHandler = null;

    public MintegralNewInterstitialAdapter(Context context, config.PlatConfig adzConfig, config.AdPlatConfig2 adPlatConfig2, listener.AdEventListener2 listener) {
        super(context, adzConfig,adPlatConfig2, listener);

    }


    /**
     * Load, show, click and close events are passed to the base class. The other callbacks only
     * log.
     */
    private NewInterstitialListener videoListener = new NewInterstitialListener(){
        @Override
        public void onAdClicked(MBridgeIds ids) {
            log(" onAdClicked 点击广告"+ids);
            notifyClickAd();
        }

        @Override
        public void onAdClose(MBridgeIds ids, final RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 "+ids);
            notifyCloseAd();
        }

        @Override
        public void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :"+ids);
        }


        @Override
        public void onAdShow(MBridgeIds ids) {
            log("id: "+ids+" onAdShow 展示广告");
            notifyShowAd();
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log(" ==onEndcardShow==" + ids);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds ids) {
            log("onLoadCampaignSuccess:" + ids);
        }

        @Override
        public void onResourceLoadFail(MBridgeIds ids,String errorCode) {
            log("id: "+ids+"onResourceLoadFail 请求失败 errorCode :"+errorCode);
            notifyRequestAdFail(-999, errorCode);
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds ids) {
            log("onResourceLoadSuccess 请求成功"+ids);

            // A success callback counts as success only if the handler still exists and reports
            // ready. Otherwise the request is reported as failed with code -999.
            if (interHandler!=null && interHandler.isReady()) {
                String creativeId = interHandler.getRequestId();
                String creativeIdWithUnitId = interHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }else {
                notifyRequestAdFail(-999,"虽然返回成功，实际失败");
            }
        }

        @Override
        public void onShowFail(MBridgeIds ids,String errorMsg) {
            log("id: "+ids+" onShowFail 展示失败"+errorMsg);
            if (interHandler != null) {
                // With the handler dropped, the next loadVideo call builds a new one.
                interHandler=null;
            }
            notifyShowAdError(-999,errorMsg);
            // A failed show is reported both as a show error and as a close.
            notifyCloseAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log(" onVideoComplete 视频播放完成"+ids);
        }
    };

    @Override
    public boolean startRequestAd() {
        log(" 广告开始" );
        // adIdVals needs at least three comma-separated fields, and the third is the unit id. For
        // example, "a,b,c" gives unitId "c", while "a,b" makes the method return false.
        String[] adIdSlot = adPlatConfig.adIdVals.split(",");
        if (adIdSlot.length < 3) {
            return false;
        }
        final String unitId = adIdSlot[2];
        log(" unitid: " + unitId);// unitid
        // ctx is cast to Activity. An empty unit id or a finishing Activity ends the request
        // before SDK init.
        if (TextUtils.isEmpty(unitId)||ctx==null||((Activity)ctx).isFinishing()){
            return false;
        }
        // Loading waits for SDK init, and an init failure is reported as a request failure.
        // Returning true only means the request has started.
        MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object object) {
                loadVideo(unitId);
            }

            @Override
            public void onInitFail(Object object) {
                notifyRequestAdFail(-999, "init fail");
            }
        });
        return true;
    }

    private void loadVideo(final String pid) {
        // Reuse the handler unless none exists yet or the placement changed
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is built when none exists or when the unit id differs from the
                // last one, for example when it changes from "c" to "d".
                if (interHandler ==null||!pid.equals(mPid)){
                    interHandler=new MBNewInterstitialHandler(ctx,"",pid);
                    interHandler.setInterstitialVideoListener(videoListener);
                }
                mPid = pid;
                // A handler that already holds a ready ad reports success at once, without loading
                // again.
                if (interHandler.isReady()) {
                    log(" loadVideo isReady ");
                    String requestId = interHandler.getRequestId();
                    log("creativeId:" + requestId);
                    setCreativeId(requestId);
                    notifyRequestAdSuccess();
                } else {
                    log("loadVideo noReady");
                    interHandler.load();
                }
            }
        });
    }

    private void log(String msg){
        // The prefix is rebuilt from the configured platId on every call, so log lines carry that
        // id rather than ADPLAT_ID.
        TAG = adPlatConfig.platId+"------Mintegral New Inters ";
        com.jh.utils.LogUtil.LogDByDebug(TAG+msg);
    }

    @Override
    public boolean isLoaded() {
        return interHandler != null && interHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache" );
        if (videoListener != null) {
            videoListener = null;
        }
        if (interHandler!=null){
            // The handler's listener reference is cleared before the handler itself is released.
            interHandler.setInterstitialVideoListener(null);
            interHandler=null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }
    @Override
    public void startShowAd() {
        log(" startShowAd" );
        if(ctx==null||((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity)ctx).runOnUiThread(new  Runnable() {
            @Override
            public void run() {
                // If the handler is missing or not ready, nothing is shown and no error is
                // notified.
                if (interHandler !=null) {
                    if (interHandler.isReady()) {
                        /**
                         * 展示广告的方法。
                         */
                        interHandler.show();
                    }
                }
            }
        });
    }
}
