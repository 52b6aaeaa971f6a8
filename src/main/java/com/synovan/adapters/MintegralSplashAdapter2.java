/*
 * Shows a Mintegral splash ad won through bidding. preLoadBid builds a BidRequest from the
 * comma-separated adIdVals and the SDK buyer uid; onBidResult stores the returned payload and
 * price. startRequestAd creates an MBSplashHandler on the UI thread and preloads it with that
 * payload, and the load listener turns the SDK result into success or failure. startShowAd puts a
 * fresh container into the activity content view and shows the payload there; the show listener
 * reports show, click, error and dismissal, and closeSplash removes the container and destroys the
 * handler. The payload must be set before startRequestAd, or no preload is issued.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdSettingsListener;

import java.util.Map;

/**
 * Mintegral 开屏
 */
public class MintegralSplashAdapter2 extends BaseSplashAdapter {

    /*单个渠道S2S定义*/
    public final static int ADPLAT_S2S_ID = 789;
    /**
     * Created by each startRequestAd on the UI thread; closeSplash and onFinishClearCache destroy
     * it and set it to null.
     */
    private MBSplashHandler mbSplashHandler;
    /**
     * Kept so receiveBidResult can send the win and loss URLs.
     */
    private BidResult resultBidder;
    MBSplashLoadListener loadListener;
    MBSplashShowListener showListener;
    /**
     * Created anew for each show and removed by closeSplash.
     */
    private RelativeLayout splashContainer;
    /**
     * Bid token from onBidResult, used for preload, the readiness check and show.
     */
    private String mPayload;
    private String mUnitid; // placementId
    private String mAppid;

    public MintegralSplashAdapter2(ViewGroup viewGroup, Context context, PlatConfig platformAdzConfig,
                                   AdPlatConfig2 adPlatConfig, AdSettingsListener adSettingsListener) {
        super(viewGroup, context, platformAdzConfig, adPlatConfig, adSettingsListener);

        // A load counts as success only if the handler exists, the payload is set and
        // isReady(payload) holds; otherwise the success callback is reported as failure -999.
        loadListener = new MBSplashLoadListener() {
            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds, int i) {
                log("onLoadSuccessed 请求成功" + mBridgeIds + " reqType " + i);
                if (mbSplashHandler != null && !TextUtils.isEmpty(mPayload) && mbSplashHandler.isReady(mPayload)) {
                    String creativeId = mbSplashHandler.getRequestId();
                    String creativeIdWithUnitId = mbSplashHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                    // The request id is stored as the creative id; the unit-qualified id is only
                    // logged.
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    notifyRequestAdFail(-999, "虽然返回成功，实际失败");
                }
            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s, int i) {
                log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 :" + s + " reqType " + i);
                notifyRequestAdFail(-999, s);
            }

            @Override
            public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {
                log("isSupportZoomOut " + b);
            }
        };

        showListener = new MBSplashShowListener() {
            @Override
            public void onShowSuccessed(MBridgeIds mBridgeIds) {
                log("onShowSuccessed");
                notifyShowAd();
            }

            @Override
            public void onShowFailed(MBridgeIds mBridgeIds, String s) {
                log("onShowFailed" + s);
                // A failed show reports the error, tears down the container and handler, then
                // reports close so the core moves on.
                notifyShowAdError(-999, s);
                closeSplash();
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                log(" onAdClicked 点击广告" + mBridgeIds);
                notifyClickAd();
            }

            @Override
            public void onDismiss(MBridgeIds mBridgeIds, int i) {
                log(" onDismiss " + i);
                // Dismissal takes the same teardown as a failed show before close is reported.
                closeSplash();
                notifyCloseAd();
            }

            @Override
            public void onAdTick(MBridgeIds mBridgeIds, long l) {
                log("onAdTick " + l);
            }

            @Override
            public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {
                log("onZoomOutPlayStart ");
            }

            @Override
            public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
                log("onZoomOutPlayFinish ");
            }
        };
    }

    @Override
    public boolean isLoaded() {
        // Ready only while a handler exists and the SDK says the stored payload is ready.
        return mbSplashHandler != null && mbSplashHandler.isReady(mPayload);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // The payload is stored before the price is reported, so startRequestAd can preload it.
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(loadListener != null) {
            loadListener = null;
        }
        if(showListener != null) {
            showListener = null;
        }
        // The handler's listeners are cleared before onDestroy, so no SDK callback lands after
        // teardown.
        if(mbSplashHandler != null) {
            mbSplashHandler.setSplashLoadListener(null);
            mbSplashHandler.setSplashShowListener(null);
            mbSplashHandler.onDestroy();
            mbSplashHandler = null;
        }
    }

    @Override
    public void onPause() {
        if(mbSplashHandler != null){
            mbSplashHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        if(mbSplashHandler != null){
            mbSplashHandler.onResume();
        }
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals needs at least three comma-separated fields: the first is the app id and the
        // third the unit id, and the second is not read. For example, "app,x,unit" gives mAppid
        // "app" and mUnitid "unit".
        String[] split = adPlatConfig.adIdVals.split(",");
        if(split.length < 3) return null;
        mAppid = split[0];
        mUnitid = split[2];

        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        // ctx must be an Activity; a missing or finishing one skips the bid.
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return null;
        }
        // If the SDK is not initialized, initialization starts and this round sends no bid.
        if(!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The buyer uid becomes the request token.
        String buyeruid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyeruid);
        return new BidRequest().setAppId(mAppid).setPlacementId(mUnitid).setPlatId(StringUtils.intToString(15))
                .setAdzTag(StringUtils.intToString(adPlatConfig.platId)).setInstl(0).setToken(buyeruid)
                .setSdkVer("MAL_17.1.61").setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double sendPrice, String type, Map<String, Object> mapParams) {
        // The base bookkeeping runs first; win and loss URLs are sent only when a bid result
        // exists.
        super.receiveBidResult(isWin, sendPrice, type, mapParams);
        if (null == resultBidder) return;
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), sendPrice, type);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout releases the SDK objects through finish().
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is bound to the unit id parsed in preLoadBid.
                mbSplashHandler = new MBSplashHandler((Activity) ctx, "", mUnitid);
                //        设置不支持zoom out
                mbSplashHandler.setSupportZoomOut(false);
                //        设置广告请求监听
                mbSplashHandler.setSplashLoadListener(loadListener);
                //        设置广告展示监听
                mbSplashHandler.setSplashShowListener(showListener);
                if (!TextUtils.isEmpty(mPayload) && mbSplashHandler != null) {
                    mbSplashHandler.preLoadByToken(mPayload);
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Shows only when the payload is ready; otherwise nothing happens and no callback
                // follows.
                if (isLoaded() && !TextUtils.isEmpty(mPayload) && mbSplashHandler != null) {
                    // The container is added to android.R.id.content so the splash covers the
                    // activity's content.
                    splashContainer = new RelativeLayout(ctx);
                    ((ViewGroup) ((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content)).addView(splashContainer);
                    mbSplashHandler.show(splashContainer, mPayload);
                }
            }
        });

    }

    /**
     * Runs on the UI thread and is skipped when the activity is missing or finishing.
     */
    private void closeSplash() {
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashContainer != null && splashContainer.getParent() != null) {
                    ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
                }
                if (mbSplashHandler != null) {
                    //        移除广告请求监听
                    mbSplashHandler.setSplashLoadListener(null);
                    //        移除广告展示监听
                    mbSplashHandler.setSplashShowListener(null);
                    mbSplashHandler.onDestroy();
                    mbSplashHandler = null;
                }
            }
        });
    }

    private void log(String msg) {
        // Every log line starts with platId, so mixed logs can be told apart.
        String head = adPlatConfig.platId + "------Mintegral S2S HotSplash ";
        LogUtil.LogDByDebug(head + msg);
    }
}
