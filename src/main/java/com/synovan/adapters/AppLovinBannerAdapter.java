/*
 * Wraps an AppLovin banner view as a banner adapter. startRequestAd picks the first configured
 * placement id and, once MaxSdkManager reports the SDK ready, loadAd builds the view on the UI
 * thread and triggers the load. Load, click and failure events are turned into the base class
 * notify calls, and startShowAd later places the same bannerView into rootView. The bannerView
 * field is shared by loading, showing, pause/resume and cleanup, so a request must have created it
 * before startShowAd has anything to attach.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.LogUtil;

public class AppLovinBannerAdapter extends BannerAdapterBase {

    public static final int ADPLAT_ID = 657;
    public static final int ADPLAT_ID2 = 658;
    public static final int ADPLAT_ID3 = 659;
    private String mPid;
    private AppLovinAdView bannerView;

    public AppLovinBannerAdapter(ViewGroup rootView, Context context, config.PlatConfig adzConfig, config.AdPlatConfig2 adPlatConfig, listener.AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // split keeps at least one element even for an empty string, so "" gives [""] and the
        // emptiness check below rejects it rather than this length test; for "p1,p2" only "p1" is
        // used.
        String[] pid_list = adPlatConfig.adIdVals.split(",");
        if (pid_list.length < 1) {
            return false;
        }

        mPid = pid_list[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        // ctx is cast to Activity here and in the later UI-thread calls, so an Activity context is
        // assumed; a finishing Activity ends the request.
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        // Three outcomes: if InitAtRequest is false the request fails; if the SDK is not
        // initialized yet, initialization is started and this request still fails, so a later
        // request can load; only with the SDK ready is a load started and true returned, with the
        // result arriving later through the listener callbacks.
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
           return false;
       } else if (!MaxSdkManager.getInstance().isInit()) {
           MaxSdkManager.getInstance().initSDK(ctx, "", null);
           return false;
       } else {
            loadAd();
        }
        return true;
    }

    /**
     * Creates the view on the UI thread and attaches all listeners before the load is started,
     * then hands loadNextAd to ConsentUtil to run as an async task.
     */
    private void loadAd(){
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, mPid);

                bannerView.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd ad) {
                        log("adClicked");
                        notifyClickAd();
                    }
                });
                bannerView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad) {
                        log("adDisplayed");
                    }

                    @Override
                    public void adHidden(AppLovinAd ad) {
                        log("adHidden");
                    }
                });

                bannerView.setAdLoadListener(new AppLovinAdLoadListener() {

                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        log("adReceived");
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        log("failedToReceiveAd:" + errorCode);
                        // After reporting the failure, the view is detached from any parent on the
                        // UI thread so an unfilled banner is not left in the layout.
                        notifyRequestAdFail(errorCode, "");
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }

                        ((Activity) ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bannerView != null) {
                                    if (bannerView.getParent() != null) {
                                        ((ViewGroup)bannerView.getParent()).removeView(bannerView);
                                    }
                                }
                            }
                        });
                    }
                });
                ConsentUtil.getInstance().startAsyncTask(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the task runs later and reads the field at that
                        // time.
                        if (bannerView != null) {
                            bannerView.loadNextAd();
                        }
                    }
                });
            }
        });
    }



    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The slot is 320 dp wide by the SDK banner height in dp, both converted to
                // pixels, and centred horizontally.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(UserAppHelper.getApplication(), 320.0F), CommonUtil.dpToPx(UserAppHelper.getApplication(),AppLovinAdSize.BANNER.getHeight()));
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (rootView != null) {
                    // All existing children are removed first, so the banner becomes the only view
                    // in rootView; notifyShowAd fires only when a banner view exists.
                    rootView.removeAllViews();
                    if (bannerView != null) {
                        rootView.addView(bannerView, lp);
                        notifyShowAd();
                    }
                }
            }
        });
    }

    /**
     * 回收广告视图
     */
    @Override
    public void onFinishClearCache() {
        // Detaches the view first, then clears its load listener before destroying it so load
        // callbacks no longer reach the notify methods.
        if (null != bannerView && bannerView.getParent() != null) {
            ((ViewGroup)(bannerView.getParent())).removeView(bannerView);
        }

        if (bannerView != null) {
            bannerView.setAdLoadListener(null);
            bannerView.destroy();
        }
    }

    /**
     * app切换到后台时会执行到此方法
     */
    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    /**
     * app切换到前台时会执行到此方法
     */
    @Override
    public void onResume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Applovin Banner " + msg);
    }
}
