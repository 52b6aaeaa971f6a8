/*
 * Runs Mintegral interstitial video ads through the rewarded adapter base, reporting completion
 * and reward for videos watched to the end. startRequestAd takes the unit id from the configured
 * ids and initializes the SDK with the full id string. load then creates or reuses an
 * MBInterstitialVideoHandler on the UI thread, and either reports an ad that is already ready or
 * starts a load. The shared interstitialVideoListener turns SDK events into request, show, click,
 * completion, reward and close notifications. canReportVideoComplete ties show to close:
 * startShowAd and onShowFail clear it, onAdShow sets it, and onAdClose reads it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Mintegral插屏视频广告adapter
 */
public class MintegralInterstitialVideoAdapter extends RewardedAdapterBase {

    public static final int ADPLAT_ID =241;
    private static String TAG = "------Mintegral Inters To Video ";

    /**
     * Unit id of the current videoHandler. load compares against it to decide whether the handler
     * can be reused.
     */
    private String mPid;

    /**
     * Null until the first load runs on the UI thread, and null again after onFinishClearCache.
     */
    private MBInterstitialVideoHandler videoHandler = null;

    public MintegralInterstitialVideoAdapter(Context context, config.PlatConfig adzConfig, config.AdPlatConfig2 platConfig, listener.AdRequestListener2 listener) {
        super(context, adzConfig, platConfig, listener);
    }

    /**
     * Written by the listener callbacks and by startShowAd's UI-thread runnable; volatile so each
     * side sees the other's latest write.
     */
    private volatile boolean canReportVideoComplete = false;


    //广告数据回调
    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener(){

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess:"+mBridgeIds.getUnitId());
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:"+mBridgeIds.getUnitId());
            // The load-success callback is not enough on its own. If the handler is gone or not
            // ready, the request is reported as failed with a message asking for a new request.
            if (videoHandler != null && videoHandler.isReady()) {
                // The handler's request id is stored as the creative id before success is
                // reported.
                String creativeId = videoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999,"虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            log("onVideoLoadFail:"+s);
            notifyRequestAdFail(-999,s);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            // Only after the ad has shown can a later close report completion and reward.
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            log("onShowFail:"+s);
            canReportVideoComplete = false;
            notifyShowAdError(-999,s);
            // A show failure is followed at once by a close notification, so callers see the ad
            // end as well as the error.
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked: "+mBridgeIds.getUnitId());
            notifyClickAd();
        }

        // Only logged; completion and reward are reported from onAdClose instead.
        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete: "+mBridgeIds.getUnitId());
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow:"+mBridgeIds.getUnitId());
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdCloseWithIVReward  b :"+rewardInfo.isCompleteView()+" i : "+mBridgeIds.getUnitId());
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose:"+rewardInfo.isCompleteView());
            // A close without a prior onAdShow, after a show failure, or of a video not watched to
            // the end, skips completion and reward but still reports the close.
            if (canReportVideoComplete && rewardInfo.isCompleteView()) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };


    private void load(final String pid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is built on the first load or when the unit id changes. Otherwise
                // the existing handler, with any ad it already holds, is reused.
                if (videoHandler == null || !pid.equals(mPid)) {
                    videoHandler = new MBInterstitialVideoHandler(ctx, "", pid);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }
                mPid = pid;
                //返回是否有效
                boolean ready = videoHandler.isReady();
                // If the reused handler already has a ready ad, success is reported at once
                // without a new SDK load. This happens, for example, on a second request for the
                // same unit after an ad was cached but not shown.
                if (ready) {
                    log("load isReady ");
                    String creativeId = videoHandler.getRequestId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("load noReady");
                    videoHandler.load();
                }
            }
        });
    }

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the handler alone, and with no handler the result is false.
        if (videoHandler != null && videoHandler.isReady()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache") ;
        // Detaches the listener from the handler and drops both references, so later SDK events
        // from that handler no longer reach this adapter and the next load builds a new handler.
        if (interstitialVideoListener != null) {
            interstitialVideoListener = null;
        }
        if (videoHandler != null) {
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    /**
     * Pause and resume need no work in this adapter.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        // Logs the timeout and hands it to finish in the base class.
        log(" requestTimeOut") ;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log( " 广告开始") ;
        String adIdVals = adPlatConfig.adIdVals;
        String unitid;
        // adIdVals needs at least three comma-separated values, and only the third is the unit id.
        // For example, "a,b,unit3" gives "unit3", and the whole string still goes to initSDK.
        String[] split = adIdVals.split(",");
        if (split.length < 3) {
            return false;
        }

        unitid = split[2];
        log(" unitid: "+unitid);

        // An empty unit id, a null context or a finishing Activity refuses the request before the
        // SDK is touched.
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                load(unitid);
            }

            // An init failure is reported as a request failure; startRequestAd has already returned true.
            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "sdk init fail");
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd") ;

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before each show attempt, so only an onAdShow from this show
                // can enable completion. If the handler is not ready, nothing is shown and nothing
                // is reported.
                canReportVideoComplete = false;

                if (videoHandler != null && videoHandler.isReady()) {
                    videoHandler.show();
                }
            }
        });

    }

}
