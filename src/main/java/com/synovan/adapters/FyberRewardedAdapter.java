/*
 * Loads and shows a rewarded full-screen video through the Inneractive SDK and turns its callbacks
 * into the base adapter's notify calls. startRequestAd reads "appId,pid" from adIdVals and asks
 * FyberSdkManager to initialise. Only after init succeeds does it build a fresh ad spot and
 * request an ad, and the result arrives in requestListener. startShowAd later attaches
 * eventsListener, rewardedListener and contentListener to the spot's selected unit controller and
 * shows it. The request, show and callback paths share the spot and the isAdImpression flag, and
 * each new request or show clears the flag.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;

import com.jh.utils.LogUtil;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdRequestListener2;

public class FyberRewardedAdapter extends RewardedAdapterBase {

    public final static int ADPLAT_ID = 678;
    public final static int ADPLAT_ID2 = 481;
    /**
     * Holds the spot from the latest successful init. It is destroyed and replaced on each new
     * request, and it is null before the first request and after onFinishClearCache.
     */
    private InneractiveAdSpot mRewardedSpot;
    /**
     * Set by the first impression callback of a show so that notifyVideoStarted fires once per
     * show. Cleared when a request starts and when a show starts.
     */
    private boolean isAdImpression;
    public FyberRewardedAdapter(Context context, PlatConfig adFormatConfig, AdPlatConfig2 adConfig, AdRequestListener2 adListener) {
        super(context, adFormatConfig, adConfig, adListener);
    }

    private void log(String msg){
        String logString = adPlatConfig.platId + "------Fyber Video " ;
        LogUtil.LogDByDebug(logString + msg);
    }

    @Override
    public boolean isLoaded() {
        // Ready means a spot exists and the SDK reports it ready. Because onFinishClearCache nulls
        // the spot, this returns false after a cache clear.
        return mRewardedSpot != null && mRewardedSpot.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroying and nulling the spot releases the loaded ad, so isLoaded stays false until a
        // new request succeeds.
        if (mRewardedSpot != null){
            mRewardedSpot.destroy();
            mRewardedSpot = null;
        }
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout only logs and calls the base class's finish(). The spot is not touched here.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd 广告开始");
        final String appId, pid;
        // adIdVals needs at least two comma-separated parts: index 0 is the app id and index 1 the
        // placement id, and any extra parts are ignored. For example, "123" splits into one part,
        // so the method returns false without starting init.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        appId = ids[0];
        pid = ids[1];
        log("pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // Returning true only means initialisation was requested. The outcome comes later, and an
        // init failure is reported as a request failure with code -999 and the failure object
        // appended to the message.
        FyberSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("start request");
                // Any previous spot is destroyed before a new one is created, so only one spot is
                // live. Success callbacks from the old spot are then filtered out in
                // requestListener.
                if (mRewardedSpot != null) {
                    mRewardedSpot.destroy();
                }
                isAdImpression = false;
                mRewardedSpot = InneractiveAdSpotManager.get().createSpot();
                mRewardedSpot.setMediationName(InneractiveMediationName.OTHER);
                InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
                mRewardedSpot.addUnitController(controller);
                InneractiveAdRequest request = new InneractiveAdRequest(pid);
                int adPlatId = adPlatConfig.platId;
                // Plat ids of 10000 or more are reduced by integer division by 100 before the
                // comparison. So 48105 becomes 481 and matches ADPLAT_ID2, while 4810 stays 4810
                // and does not match.
                if (adPlatId >= 10000){
                    adPlatId = adPlatId / 100;
                }
                if (adPlatId == ADPLAT_ID2){
                    log("setFloorPrice");
                    // The floor price sent is the configured price times 1000, so a price of 0.5
                    // sends 500.
                    request.setFloorPrice(adPlatConfig.price * 1000);
                }
                // The listener is attached before requestAd, so the outcome of this request goes
                // to requestListener.
                mRewardedSpot.setRequestListener(requestListener);
                mRewardedSpot.requestAd(request);
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                notifyRequestAdFail(-999, "init fail " + o);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        // ctx must be an Activity, because it is cast both to post this work on the UI thread and
        // to show the ad.
        log("showAd");
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared here so that this show's impression reports
                // notifyVideoStarted even if an earlier show already set it.
                isAdImpression = false;
                if (mRewardedSpot != null && mRewardedSpot.isReady()) {
                    // The selected controller is the fullscreen unit controller added at request
                    // time. Listeners are attached only now, just before show, and a video content
                    // controller is added so player errors and completion reach contentListener.
                    InneractiveFullscreenUnitController _selectedUnitController = (InneractiveFullscreenUnitController) mRewardedSpot.getSelectedUnitController();
                    _selectedUnitController.setEventsListener(eventsListener);
                    _selectedUnitController.setRewardedListener(rewardedListener);
                    InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
                    videoContentController.setEventsListener(contentListener);
                    _selectedUnitController.addContentController(videoContentController);
                    _selectedUnitController.show((Activity) ctx);
                } else {
                    // When no ready ad exists the call only logs, and no error or close is
                    // reported.
                    log("The video ad is not ready yet.");
                }
            }
        });
    }

    // 广告加载成功，失败回调
    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            // A success from a spot other than the current one, such as a spot destroyed by a
            // newer request, is ignored so that it is not reported as this adapter's load.
            if (inneractiveAdSpot != mRewardedSpot) {
                return;
            }
            log("onInneractiveSuccessfulAdRequest");
            // 广告请求成功
            notifyRequestAdSuccess();
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            log("onInneractiveFailedAdRequest:" + inneractiveErrorCode);

            // Every branch reports the same thing, the error code's enum ordinal and its name, so
            // the split only labels the cases.
            if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                // 断网
                notifyRequestAdFail(inneractiveErrorCode.ordinal(),inneractiveErrorCode.toString());
            } else if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                // 超时
                notifyRequestAdFail(inneractiveErrorCode.ordinal(),inneractiveErrorCode.toString());

            } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                // 无填充
                notifyRequestAdFail(inneractiveErrorCode.ordinal(),inneractiveErrorCode.toString());

            } else {
                // 其他错误
                notifyRequestAdFail(inneractiveErrorCode.ordinal(),inneractiveErrorCode.toString());
            }
        }
    };

    //广告点击，播放成功，关闭事件回调
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener = new InneractiveFullscreenAdEventsListenerWithImpressionData() {
        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdClicked");
            // 广告点击
            notifyClickAd();
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {

        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            // A display error is reported as a show error with code -999 and is followed by a
            // close, so the caller sees the ad end.
            log("onAdEnteredErrorState");
            // 广告渲染（展示失败）失败回调
            notifyShowAdError(-999,adDisplayError.getMessage());
            // 广告关闭
            notifyCloseVideoAd();

        }

        @Override
        public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdDismissed");
            // 广告关闭
            notifyCloseVideoAd();
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdImpression");
            // An impression without data delegates to the overload below with null, so both paths
            // share the once-per-show guard.
            onAdImpression(inneractiveAdSpot, null);
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
            log("onAdImpression with impressionData");
            // Whichever impression overload arrives first in a show records the creative id, when
            // data is present, and reports the video start. Later calls in the same show return
            // here.
            if (isAdImpression) {
                return;
            }
            isAdImpression = true;
            if (impressionData != null) {
                String creativeId = impressionData.getCreativeId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            //回调 开始播放
            notifyVideoStarted();
        }
    };

    private VideoContentListener contentListener = new VideoContentListener() {
        @Override
        public void onPlayerError() {
            // A player error is reported only as a close, not as a show error.
            log("onPlayerError");
            // 播放出错,回调关闭
            notifyCloseVideoAd();

        }

        @Override
        public void onProgress(int i, int i1) {

        }

        @Override
        public void onCompleted() {
            // Completion is only logged here. The completed notice is sent from onAdRewarded
            // instead.
            log("onCompleted");

        }
    };

    private InneractiveFullScreenAdRewardedListener rewardedListener = new InneractiveFullScreenAdRewardedListener() {
        @Override
        public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdRewarded");
            // 广告激励
            notifyVideoCompleted();
            // The reward is reported right after the completion notice, with an empty string as
            // its argument.
            notifyVideoRewarded("");
        }
    };

}
