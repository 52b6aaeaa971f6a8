/*
 * Loads one banner through ApiBannerView and hands the finished view to the base class for
 * display. startRequestAd turns adIdVals into an app id and a placement id, rewriting them for a
 * few platform ids. It then resolves an api id and builds and loads the view on the UI thread. The
 * shared adListener keeps only the first success or failure per request, using isBack, and saves
 * the view in loadView. startShowAd adds that saved view later, so it has an effect only after a
 * success, and onFinishClearCache destroys the banner and drops the saved view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jh.utils.LogUtil;
import com.ixnovio.api.utils.ApiSdkHelper;
import com.ixnovio.api.utils.BannerEventListener;
import com.ixnovio.api.view.ApiBannerView;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdContext;

public class ApiBannerAdapter extends BannerAdapterBase {

    /**
     * Set only by the success callback; while it is null, startShowAd adds nothing and reports no
     * show.
     */
    private View loadView;

    public ApiBannerAdapter(ViewGroup rootView, Context context, PlatConfig adzConfig,
                            AdPlatConfig2 adPlatConfig, AdContext adContext) {
        super(rootView, context, adzConfig, adPlatConfig, adContext);
    }

    public static final int ADPLAT_ID = 0;// 平台id号
    private String TAG = "AdvApi Banner ";
    /**
     * Reset to false at each request start and set true by the first success or failure, so later
     * callbacks for the same request are ignored.
     */
    private boolean isBack;
    private ApiBannerView banner;

    /**
     * Runs on the UI thread from startRequestAd and replaces any earlier banner; the result
     * arrives later through adListener.
     */
    private void loadAd(int apiId, String pid, String appid) {

        banner = new ApiBannerView(ctx, apiId, appid, pid, adListener);
        banner.setRotate(false);
        boolean isClose = false;
        // Only closeBtn == 1 shows the close button.
        if (adzConfig.closeBtn == 1) {
            isClose = true;
        }
        LogUtil.LogDByDebug("isClose : " + isClose);
        banner.showClose(isClose);
        banner.load();
    }

    private void log(String text) {
        LogUtil.LogDByDebug(TAG + text);
    }

    @Override
    public void onFinishClearCache() {


        log(" onFinishClearCache banner ： " + banner);
        if (banner != null) {
            banner.onDestroy();
            banner = null;
        }
        if (loadView != null) {
            loadView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        TAG = adPlatConfig.platId + "---Api Banner---";
        log("广告开始");
        String str = adPlatConfig.adIdVals;
        String values[] = str.split(",");
        int platid = adPlatConfig.platId;
        // Ids above 10000 lose their last two digits by integer division, e.g. 52101 / 100 = 521,
        // so the checks below and ApiIdResolver see the shorter id.
        if (platid > 10000) {
            platid = platid / 100;
        }
        // For 521 the configured values are ignored and app id and placement id both become "1".
        if (521 == platid) {
            str = "1,1";
            values = str.split(",");
        }
        // For 528 and 532 the first configured value becomes the placement id and the app id
        // becomes "1", e.g. "abc,xyz" becomes app id "1", placement id "abc".
        if (528 == platid || 532 == platid) {
            String okParam = values[0];
            str = "1," + okParam;
            values = str.split(",");
        }
        int size = values.length;
        if (size >= 1) {
            final String appid = values[0];
            String pid = "";
            if (size >= 2) {
                pid = values[1];
            }
            final String pid2 = pid;
            log("appid : " + appid);
            log("pid : " + pid);
            // Both ids are required; a single configured value leaves pid empty and the request is
            // refused.
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            // ctx is cast to Activity here and below, so it must be an Activity.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            int[] apiIds = ApiIdResolver.getApiIds(platid);
            // Only the second entry of the resolved array is used, so getApiIds must return at
            // least two entries.
            final int apiId = apiIds[1];

            log("apiId : " + apiId);
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                isBack = false;

                // The offline api id needs the offline manager to allow requests and be
                // initialised; if it is not initialised, initialisation starts and this attempt
                // fails, leaving a later request to succeed.
                if (apiId == ApiSdkHelper.OFFLINE_API_ID) {
                    boolean isSuc = ApiOfflineAdsManager.getInstance().canRequestAds();
                    if (!isSuc) {
                        return false;
                    }
                    boolean init = ApiOfflineAdsManager.getInstance().isInit();
                    if (!init) {
                        ApiOfflineAdsManager.getInstance().initSDK(this.ctx, null, null);
                        return false;
                    }
                }
                ((Activity) ctx).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        log("loadAd");
                        loadAd(apiId, pid2, appid);
                    }
                });
                // True only means the load was posted; success or failure comes through
                // adListener.
                return true;
            }
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadView != null) {
                    addAdView(loadView);
                    notifyShowAd();
                }
            }
        });
    }


    BannerEventListener adListener = new BannerEventListener() {

        @Override
        public void onCompleted(View bannerView) {
            log(" onCompleted");
        }

        @Override
        public void onRecieveSuccess(View bannerView, String creativeId, boolean canOnlineInstall) {
            log(" 请求成功  paramView : " + bannerView);
            // A late or repeated callback after the first result is dropped.
            if (isBack) {
                return;
            }

            setCanOnlineInstall(canOnlineInstall);
            setCreativeId(creativeId);
            isBack = true;
            loadView = bannerView;
            notifyRequestAdSuccess();
        }

        @Override
        public void onRecieveFailed(View bannerView, final String error) {
            log(" 请求失败 " + error);
            if (isBack) {
                return;
            }
            isBack = true;

            // The failure is reported one second later; new Handler() binds to the calling
            // thread's Looper, so this callback must arrive on a thread that has one.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    notifyRequestAdFail(-999, error);
                }
            }, 1000);
        }

        @Override
        public void onDisplayed(View bannerView) {

        }

        @Override
        public void onClosedAd(View bannerView) {
            log(" 关闭  ");
            notifyCloseAd();
        }

        @Override
        public void onClicked(View bannerView) {
            log(" 点击  ");
            notifyClickAd();
        }

        @Override
        public void onSpreadPrepareClosed() {
            log(" SpreadPrepareClosed");
        }
    };
}
