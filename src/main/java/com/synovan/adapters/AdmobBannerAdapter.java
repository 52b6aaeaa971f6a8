/*
 * Shows a Google Mobile Ads adaptive banner inside the host layout and turns its callbacks into
 * the base adapter's notify calls. startRequestAd reads the ad unit from the config and waits for
 * the SDK to be initialized. It then builds the AdView on the UI thread, sizes it for the current
 * orientation, starts loading and records its pixel height. startShowAd later adds that same view
 * to the layout with matching width and height, so it must follow a request. Two flags in the
 * listener make sure only the first load result per request is reported and each loaded ad is
 * counted as clicked at most once; onFinishClearCache detaches and destroys the view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceCalculator;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdContext;

/**
 * Admob Banner 适配器
 */
public class AdmobBannerAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 807;
    public static final int ADPLAT_ID2 = 881;

    private String mPid; // 平台广告 ID
    private AdView mBanner = null; //广告条

    /**
     * Set by whichever of onAdOpened or onAdClicked fires first, so one tap that triggers both is
     * counted once; cleared on each new load.
     */
    private boolean mHasBannerClick = false; // 是否点击过广告
    /**
     * Cleared before every request and set by the first load or fail callback, so repeat callbacks
     * from the same view are dropped until the next request.
     */
    private boolean mRequestBack = false; // 是否请求返回过了
    /**
     * Written inside the UI-thread runnable of startRequestAd and read by startShowAd to size the
     * container.
     */
    private int mBannerHeight; // 广告高度（转为像素px）

    public AdmobBannerAdapter(ViewGroup viewGroup, Context context, PlatConfig platConfig
            , AdPlatConfig2 platConfig2, AdContext notifyListener) {
        super(viewGroup, context, platConfig, platConfig2, notifyListener);

    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // The config value must hold at least two comma-separated IDs; with "a" alone the split
        // length is 1 and the request is refused.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        //广告位 ID1,广告位 ID2
        if (adIdVals.length < 2) {
            return false;
        }

        // The first two entries are joined again with a comma; this string is both the ad unit ID
        // and the key passed to the request builder.
        mPid = adIdVals[0] + "," + adIdVals[1];
        log("pid : " + mPid);

        // ctx must be an Activity, since it is cast for the finishing check and for runOnUiThread.
        if (TextUtils.isEmpty(mPid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }


        // When the SDK is not ready yet, initialization is started and this attempt returns false,
        // so a later call has to request again.
        if (!AdmobSdkManager.getInstance().isInit()) {
            AdmobSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        mRequestBack = false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh AdView is built on every request and configured on the UI thread.
                mBanner = new AdView(ctx);
                mBanner.setAdUnitId(mPid);

                AdSize adSize;
                // Portrait sizes the adaptive banner from the screen width; landscape uses a fixed
                // 360 dp width, matching the width startShowAd gives the container in landscape.
                if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int dpWidth = CommonUtil.getScreenWidth(ctx);//获取屏幕宽度
                    adSize = getAdSize(dpWidth);
                } else {
                    adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, 360);
                }
                mBanner.setAdSize(adSize);
                mBanner.setAdListener(bannerListener);
                mBanner.loadAd(getRequest(ctx));

                // The height is taken in pixels from the chosen size so that startShowAd can give
                // the container exactly the banner's height.
                mBannerHeight = adSize.getHeightInPixels(ctx);
                LogUtil.LogDByDebug("initBanner mBannerHeight ： " + mBannerHeight);


            }

        });


        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");

        // Same Activity precondition as in startRequestAd.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown if no request built a view, or if onFinishClearCache already
                // released it.
                if (mBanner == null) {
                    return;
                }

                RelativeLayout.LayoutParams layoutParams = null;
                // Portrait fills the parent's width; landscape converts 360 dp to pixels to match
                // the 360 dp size that was requested.
                if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBannerHeight);
                }else {
                    float dpWidth = 360.0F;
                    int pxWidth = CommonUtil.dpToPx(ctx, dpWidth);
                    layoutParams =  new RelativeLayout.LayoutParams(pxWidth, mBannerHeight);
                }

                // The banner is centred horizontally, with a bottom margin supplied by
                // MaxPriceCalculator.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.bottomMargin = MaxPriceCalculator.getAdmobBannerBottomMargin();

                addAdView(mBanner, layoutParams);
            }
        });
    }

    @Override
    public void onPause() {
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    @Override
    public void onResume() {
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    @Override
    public void onFinishClearCache() {
        // The listener field is dropped first; then the view is detached from rootView and
        // destroyed, with its listener cleared so no late callback reaches this adapter.
        if (bannerListener != null) {
            bannerListener = null;
        }

        if (rootView != null && mBanner != null) {
            rootView.removeView(mBanner);
        }

        if (mBanner != null) {
            mBanner.setAdListener(null);
            mBanner.destroy();
            mBanner = null;
        }
    }

    /**
     * Clamps the given width to 1536, divides it by the display density and truncates the result
     * before asking for an anchored adaptive size. Example: 1080 with density 2.75 gives 392.7,
     * passed as 392; 2000 is first clamped to 1536.
     */
    private AdSize getAdSize(int dpWidth) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Activity.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        int maxDpWidth = 1536;
        if (dpWidth > maxDpWidth) {
            dpWidth = maxDpWidth;
        }

        float density = outMetrics.density;

        int adWidth = (int) (dpWidth / density); // make Banner ad responsive

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adWidth);
    }

    /**
     * Admob Banner 监听回调
     */
    private AdListener bannerListener = new AdListener() {

        @Override
        public void onAdLoaded() {//广告返回成功

            // Ignores loads after the view has been released and loads after the first reported
            // result of the current request.
            if (mBanner == null || mRequestBack) {
                return;
            }
            mRequestBack = true;
            log("Loaded");
            mHasBannerClick = false; // 刷新广告，设置未点击标志
            // The response ID, when available, is stored as the creative ID before success is
            // reported.
            if (mBanner.getResponseInfo() != null) {
                String creativeId = mBanner.getResponseInfo().getResponseId(); //获取唯一参数
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            notifyRequestAdSuccess(); // 请求成功
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {//广告返回失败
            // Only the first result of a request is reported, as in onAdLoaded.
            if (mRequestBack) {
                return;
            }
            mRequestBack = true;
            String errorMsg = adError.getMessage();
            int errorCode = adError.getCode();
            log("FailedToLoad = " + errorCode + " " + errorMsg);
            notifyRequestAdFail(errorCode, errorMsg); // 请求失败
        }

        @Override
        public void onAdOpened() {//被点击，即打开界面
            log("Opened");
            if (!mHasBannerClick) { // 如果没点击过再点击算点击，反馈给上层
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        @Override
        public void onAdClosed() {//被关闭
            log("Closed");
            notifyCloseAd(); // 通知关闭
        }

        @Override
        public void onAdClicked() {//被点击
            log("onAdClicked");
            // 反馈点击
            if (!mHasBannerClick) { // 如果没点击过再点击算点击，反馈给上层
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression ");
            // The show notification is driven by impressions, not by startShowAd.
            notifyShowAd();

        }

    };

    private void log(String msg) {
        String subTag = adPlatConfig.platId + "------A4g Banner ";
        LogUtil.LogDByDebug(subTag  + msg);
    }

    /**
     * Builds the request through AdmobManager, with a null second argument and the joined unit ID.
     */
    private AdRequest getRequest(Context context) {
        return AdmobManager.getInstance().getRequest(context, null, mPid);
    }

}
