/*
 * Loads and shows Mintegral rewarded videos through MBRewardVideoHandler and turns SDK events into
 * the base adapter's notifications. startRequestAd reads the unit id from adIdVals and initializes
 * the SDK through MintegralSdkManager, and only a successful init leads to loadVideo. On the UI
 * thread, loadVideo reuses or creates the handler for that unit, then reports an already-cached ad
 * at once or calls load. Load, show, click, completion and close callbacks all arrive through one
 * listener object. onFinishClearCache detaches that listener and drops the handler, so the next
 * load builds a new one.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralRewardVideoAdapter extends RewardedAdapterBase {
    /**
     * Rebuilt from the current platId on every log call, so this initial value is never printed.
     */
    private static String TAG = "661" + "------Mintegral Video ";
    public static final int ADPLAT_ID = 661;
    private MBRewardVideoHandler mMTGRewardVideoHandler = null;
    /**
     * Unit id the current handler was built for; a different unit id forces a new handler.
     */
    private String mPid;

    /**
     * Shared by every handler this adapter creates; the base notify methods it calls drop late or
     * duplicate results.
     */
    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // A load callback counts as success only if the handler reports ready, otherwise it
            // becomes a -999 failure.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                // 请求成功，通知请求成功
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            // 请求失败，通知请求失败
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            // 调度视频被关闭
            notifyCloseVideoAd();
        }

        // A show failure also runs the close path, so the caller sees the ad end.
        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            // 通知点击
            notifyClickAd();
        }

        // Completion both marks the video completed and grants the reward, with an empty string
        // argument.
        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }
    };


    public MintegralRewardVideoAdapter(Context context, config.PlatConfig adzConfig, config.AdPlatConfig2 adPlatConfig, listener.AdRequestListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        // Example: "a,b,c" gives unit id "c"; "a,b" has fewer than three fields and returns false,
        // so the base adapter marks the request failed.
        String[] pidStrings = adPlatConfig.adIdVals.split(",");
        if (pidStrings.length < 3) {
            return false;
        }
        final String unitId = pidStrings[2];
        log(" unitid: " + unitId);

        // ctx is cast to Activity; a finishing activity, a null context or an empty unit id aborts
        // before SDK init.
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkInitManagerBase.SdkInitListener() {

            @Override
            public void onInitSucceed(Object o) {
                // Loading starts only after the SDK init succeeds. An init failure is reported
                // as a request failure.
                loadVideo(unitId);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "sdk init fail");
            }
        });
        // True only means init was started; the load result arrives later through the notify
        // methods.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // Show runs on the UI thread and silently does nothing if the ad is not ready.
        if (ctx != null && (!((Activity) ctx).isFinishing())) {
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                        mMTGRewardVideoHandler.show();
                    }
                }
            });
        }
    }

    /**
     * A request timeout finishes the adapter, clearing the handler and dropping the listener.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isLoaded() {
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached before the handler is dropped, so late SDK callbacks from the
        // old handler no longer reach this adapter.
        if (mMTGRewardVideoHandler != null) {
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    private void loadVideo(final String unitId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A handler is reused only for the same unit id it was created with.
                if (mMTGRewardVideoHandler == null || !unitId.equals(mPid)) {
                    mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", unitId);

                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                }
                mPid = unitId;
                // A cached ad is reported as success immediately without another load.
                if (mMTGRewardVideoHandler.isReady()) {
                    log("广告已经缓存，可以直接播放");

                    String creativeId = mMTGRewardVideoHandler.getRequestId();
                    String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                    setCreativeId(creativeId);

                    // 请求成功，通知请求成功
                    notifyRequestAdSuccess();
                } else {
                    log("广告已经没有缓存，重新load");
                    mMTGRewardVideoHandler.load();
                }
            }
        });
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Mintegral Video ";
        LogUtil.LogDByDebug(TAG + msg);
    }
}
