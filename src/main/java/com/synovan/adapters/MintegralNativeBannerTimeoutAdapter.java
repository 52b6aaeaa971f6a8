/*
 * Runs the same Mintegral native load, render and show pipeline, but with timeout handling and
 * load and show state tracking. The base class's isTimeOut flag is checked when a load result
 * arrives, again before the view is built, and on load errors, so results that come too late are
 * dropped without any notification. requestTimeOut forwards the timeout to a view that has already
 * been built. isloaded becomes true only after rendering succeeds, and startRequestAd resets it
 * together with isShowed. The impression callback sets isShowed, which onFinishClearCache uses to
 * decide whether to report a close. The banner type comes from adzConfig, and a click calls
 * collasp on the view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import config.AdPlatConfig2;
import config.PlatConfig;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import listener.AdContext;

import java.util.List;
import java.util.Map;

public class MintegralNativeBannerTimeoutAdapter extends BannerAdapterBase {
    // 广告的id
    public static final int ADPLAT_ID = 821;
    private static final String TAG = "------Mintegral Native Banner ";
    /** 初始化参数个数 */
    private static final int ONLINE_CONFIG_SIZE = 3;
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;

    /**
     * A new handler is created on each load and released in onFinishClearCache.
     */
    private MBNativeHandler mMBNativeHandler;
    private Campaign campaign;

    /**
     * Assigned as soon as the builder returns, before rendering finishes; startShowAd and
     * requestTimeOut both act on it.
     */
    private NativeBannerView mNativeBannerView;
    /**
     * Returned by isLoaded; it is reset on each request and set only by the render success
     * callback.
     */
    private boolean isloaded = false;
    private boolean isShowed = false;

    public MintegralNativeBannerTimeoutAdapter(ViewGroup rootView, Context context, PlatConfig adzConfig,
                                               AdPlatConfig2 adPlatConfig, AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public void onFinishClearCache() {
        // The handler is always released. A close is reported only for an ad that was shown.
        if (mMBNativeHandler != null) {
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            if (isShowed) {
                isShowed = false;
                notifyCloseAd();
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Both flags are reset before validation, so a refused request leaves the adapter not
        // loaded.
        isloaded = false;
        isShowed = false;
        String pid = adPlatConfig.adIdVals;
        // Example: "a,b,c" gives appId "a", appKey "b", unitid "c"; fewer than three non-trailing
        // parts returns false.
        String[] ids = pid.split(",");
        if (ids.length < ONLINE_CONFIG_SIZE) {
            return false;
        }
        String appId = ids[ONLINE_CONFIG_APPID];
        String appKey = ids[ONLINE_CONFIG_APPKEY];
        String unitid = ids[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // If the SDK is not ready, init is started and this request reports false; a later request
        // can load.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        loadBannerAd(unitid);
        return true;
    }

    @Override
    public void startShowAd() {
        // This method runs on the calling thread and does not switch to the UI thread.
        if (mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView, campaign);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Full width, content height, centered in the parent.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        // Acts only if a view has already been built; before that, the isTimeOut checks in the
        // listener are what stop a late result.
        if (mNativeBannerView != null) {
            mNativeBannerView.setTimeOut();
        }
    }

    private void loadBannerAd(String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int adType) {
            log("onAdLoaded");
            // Late results, whether after a timeout or after the activity finished, return before
            // any notification is sent.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }


            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            // Only the first campaign is used, in line with ad_num 1; a missing app name or image
            // URL fails with -999.
            campaign = list.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }

            String appName = campaign.getAppName();
            String appDesc = campaign.getAppDesc();
            String adcall = campaign.getAdCall();
            // Fallback call-to-action text when the campaign has none.
            if (adcall == null) {
                adcall = "look over now";
            }

            MBAdChoice adOptionsView = new MBAdChoice(ctx);
            adOptionsView.setCampaign(campaign);

            // Checked again just before the view is built and rendered.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }


            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(appName).setMediaUrl(campaign.getImageUrl()).setDesc(appDesc).setCtaText(adcall)
                    .setAdOptionsView(adOptionsView)
                    .setBannerType(adzConfig.bannerType)
                    .build(ctx);

            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView bannerView) {
                    log("onRenderSuccess");
                    // isloaded is set after the success notification, so isLoaded still returns
                    // false while that notification runs.
                    notifyRequestAdSuccess();
                    isloaded = true;
                }

                @Override
                public void onRenderFail(String msg) {
                    log("onRenderFail: " + msg);
                    // A render failure leaves isloaded false.
                    notifyRequestAdFail(-999, msg);
                }
            });
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            // Load errors that arrive after a timeout are dropped without a failure notification.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
            // Marks the ad as shown so that onFinishClearCache reports the close.
            isShowed = true;
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
            // After a click, collasp is called on the built view.
            if (mNativeBannerView != null) {
                mNativeBannerView.collasp();
            }
        }
    };



    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
