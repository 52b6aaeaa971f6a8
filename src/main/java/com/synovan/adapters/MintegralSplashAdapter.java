/*
 * Loads a Mintegral splash ad and shows it in a container placed over the activity's content.
 * startRequestAd takes the unit id from the config, initialises the SDK, and after a successful
 * init loadSplash creates an MBSplashHandler on the UI thread and preloads it. loadListener turns
 * the preload result into a success or failure notification. startShowAd shows the ad only when
 * the handler is ready, and showListener reports the show, clicks and the close. closeSplash and
 * onFinishClearCache detach the listeners, destroy the handler and set it to null, after which
 * isLoaded returns false.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import listener.AdSettingsListener;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import config.AdPlatConfig2;
import config.PlatConfig;

public class MintegralSplashAdapter extends BaseSplashAdapter {

    private RelativeLayout splashContainer;
    /**
     * Prefix added to every debug line written by log.
     */
    private static String TAG = "661------Mintegral Hot Splash ";
    /**
     * Null until SDK init succeeds and loadSplash runs; set back to null by closeSplash and
     * onFinishClearCache.
     */
    private MBSplashHandler splashHandler = null;
    private String mPid;
    public static final int ADPLAT_ID = 661;

    MBSplashLoadListener loadListener = new MBSplashLoadListener() {
        @Override
        public void onLoadSuccessed(MBridgeIds ids, int reqType) {
            log("onLoadSuccessed 请求成功" + ids + " reqType " + reqType);
            // A success callback only counts if the handler still exists and reports ready;
            // otherwise it is turned into a -999 failure.
            if (splashHandler != null && splashHandler.isReady()) {
                String requestId = splashHandler.getRequestId(); //  获取requestId
                String creativeIdWithUnitId = splashHandler.getCreativeIdWithUnitId(); //  获取requestId  +  广告位 id
                log("creativeId:" + requestId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);

                // The handler's request id is used as the creative id.
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        @Override
        public void onLoadFailed(MBridgeIds ids, String msg, int reqType) {
            log("id: " + ids + "onResourceLoadFail 请求失败 :" + msg + " reqType " + reqType);
            notifyRequestAdFail(-999, msg);
        }

        @Override
        public void isSupportZoomOut(MBridgeIds ids, boolean isSupport) {
            log("isSupportZoomOut " + isSupport);
        }
    };

    MBSplashShowListener showListener = new MBSplashShowListener() {
        @Override
        public void onShowSuccessed(MBridgeIds ids) {
            log("onShowSuccessed");
            notifyShowAd();
        }

        // After a failed show, the error is reported, the container is removed and a close is
        // reported, so the flow still ends.
        @Override
        public void onShowFailed(MBridgeIds ids, String msg) {
            log("onShowFailed" + msg);
            notifyShowAdError(-999, msg);
            closeSplash();
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MBridgeIds ids) {
            log(" onAdClicked 点击广告" + ids);
            notifyClickAd();
        }

        // Every dismissal, whatever its type, removes the container and reports the close.
        @Override
        public void onDismiss(MBridgeIds ids, int type) {
            log(" onDismiss " + type);
            closeSplash();
            notifyCloseAd();
        }

        @Override
        public void onZoomOutPlayStart(MBridgeIds ids) {
            log("onZoomOutPlayStart ");
        }

        @Override
        public void onZoomOutPlayFinish(MBridgeIds ids) {
            log("onZoomOutPlayFinish ");
        }

        @Override
        public void onAdTick(MBridgeIds ids, long tick) {
            log("onAdTick " + tick);
        }
    };


    private void log(String log) {
        LogUtil.LogDByDebug(TAG + log);
    }

    public MintegralSplashAdapter(ViewGroup rootView, Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdSettingsListener listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The config needs at least three comma-separated entries, and the unit id is the third,
        // e.g. "a,b,c" gives "c", while "a,b" returns false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return false;
        }
        String unitid = ids[2];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(unitid) || null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }


        // The full adIdVals string goes to initSDK, and loading waits for the init callback.
        // Returning true only means init was started; failures arrive later through
        // notifyRequestAdFail.
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkInitManagerBase.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadSplash(unitid);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail");
            }
        });


        return true;
    }


    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the handler is missing or not ready when show is called, nothing is shown
                    // and nothing is reported.
                    if (null != splashHandler && splashHandler.isReady()) {
                        splashContainer = new RelativeLayout(ctx);
                        // The container is added to the android.R.id.content frame, so the splash
                        // is drawn over the activity's layout.
                        ViewGroup contentView = (ViewGroup) ((Activity) ctx).getWindow().getDecorView()
                                .findViewById(android.R.id.content);
                        contentView.addView(splashContainer);

                        splashHandler.show(splashContainer);
                    }
                }
            });
        }

    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // On timeout the adapter calls finish() instead of waiting any longer for the load.
        finish();
    }


    @Override
    public boolean isLoaded() {
        return splashHandler != null && splashHandler.isReady();
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listeners are cleared in the fields and on the handler before it is destroyed, so
        // the handler no longer refers to this adapter's callbacks.
        if (loadListener != null) {
            loadListener = null;
        }
        if (showListener != null) {
            showListener = null;
        }
        if (splashHandler != null) {
            splashHandler.setSplashLoadListener(null);
            splashHandler.setSplashShowListener(null);
            splashHandler.onDestroy();
            splashHandler = null;
        }

    }


    @Override
    public void onPause() {
        // The handler is null before loading and after closing, so lifecycle calls are forwarded
        // only while it exists.
        if (null != splashHandler) {
            splashHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        if (null != splashHandler) {
            splashHandler.onResume();
        }
    }

    /**
     * The handler is created on the UI thread with the activity. Both listeners are attached
     * before preLoad so the load result reaches loadListener, and zoom-out is turned off.
     */
    private void loadSplash(String unitid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashHandler = new MBSplashHandler((Activity) ctx, "", unitid);
                splashHandler.setSupportZoomOut(false);
                splashHandler.setSplashLoadListener(loadListener);
                splashHandler.setSplashShowListener(showListener);
                mPid = unitid;
                log("loadVideo noReady");

                splashHandler.preLoad();
            }
        });

    }


    private void closeSplash() {
        // Runs only while the activity is alive. It removes the container from its parent if it is
        // attached, then detaches and destroys the handler.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != splashContainer && null != splashContainer.getParent()) {
                        ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
                    }
                    if (splashHandler != null) {
                        splashHandler.setSplashLoadListener(null);
                        splashHandler.setSplashShowListener(null);
                        splashHandler.onDestroy();
                        splashHandler = null;
                    }
                }
            });
        }

    }

}
