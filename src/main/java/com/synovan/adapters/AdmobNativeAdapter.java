/*
 * Loads an AdMob native ad and turns it into a banner-style view for a banner slot. startRequestAd
 * sends the request, and the loaded ad arrives in nativeAdLoadedListener. That listener rejects
 * ads that lack a headline, call-to-action or media content, binds the assets into a NativeAdView,
 * and renders a NativeBannerView. A successful render is stored in cacheBannerView, so startShowAd
 * only attaches something after a render has succeeded. Clicks and opens share mHasBannerClick,
 * which allows one click report per loaded ad. The first paid event records ecpm and reports the
 * show.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import listener.AdContext;
import com.common.common.utils.CommonUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import config.AdPlatConfig2;
import config.PlatConfig;

public class AdmobNativeAdapter extends BannerAdapterBase {
    public static final int ADPLAT_ID = 110;
    /**
     * nativeBannerView holds the last view built from a loaded ad; cacheBannerView is set only
     * when rendering succeeds, and it is the view startShowAd attaches.
     */
    private NativeBannerView nativeBannerView, cacheBannerView;
    private NativeAd mNativeAd;
    private NativeAdView nativeAdView;
    private String mPid;
    /**
     * Reset to false on every accepted load, so onAdClicked and onAdOpened together call
     * notifyClickAd at most once per loaded ad.
     */
    private boolean mHasBannerClick = false;
    /**
     * Revenue from the paid event in currency units, e.g. 2500 micros / 1,000,000 = 0.0025; it
     * stays 0 until a paid event arrives.
     */
    private double ecpm = 0;
    /**
     * Set by the first paid event and never cleared in this class, so later paid events on this
     * adapter report no further show.
     */
    private volatile boolean isReportShow = false;


    @Override
    public double getSDKPrice() {
        // Returns 0 rather than a negative value.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public void onFinishClearCache() {
        // Logs the current call stack so debug output shows what triggered the cleanup.
        LogUtil.LogDByDebug(Log.getStackTraceString(new Throwable()));
        log("onFinishClearCache");
        // Only the native ad is destroyed; the cached banner views are left in their fields.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    public AdmobNativeAdapter(ViewGroup viewGroup, Context context, PlatConfig mAdzConfig, AdPlatConfig2 mPlatConfig, AdContext mAdContext) {
        super(viewGroup, context, mAdzConfig, mPlatConfig, mAdContext);
    }


    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // adIdVals is comma-separated and needs at least two entries, but only the first is used
        // as the placement id, e.g. "p1,x" gives mPid "p1", while "p1" alone returns false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length >= 2) {
            mPid = ids[0];
            log("pid : " + mPid);
            // ctx is cast to Activity, so a finishing activity stops the request before anything
            // is loaded.
            if (TextUtils.isEmpty(mPid) || null == ctx
                    || ((Activity) ctx).isFinishing()) {
                return false;
            }


            // When the SDK is not initialised, this call only starts initialisation and returns
            // false; no listener is passed, so nothing here retries the request once init
            // completes.
            if (!AdmobSdkManager.getInstance().isInit()) {
                AdmobSdkManager.getInstance().initSDK(ctx, "", null);
                return false;
            }
            log("start request");
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            // Accepted ads go to nativeAdLoadedListener, and load errors and clicks go to
            // adListener. Images are returned as drawables rather than URLs, media is landscape,
            // several images may be returned, and the AdChoices mark sits top-left.
            AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid)
                    .forNativeAd(nativeAdLoadedListener)
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setReturnUrlsForImageAssets(false)
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                            .setRequestMultipleImages(true)
                            .setVideoOptions(videoOptions)
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                            .build());


            AdLoader adLoader = builder.build();
            // Loading is asynchronous, so true only means the request was sent; the outcome is
            // reported later from the listeners.
            adLoader.loadAd(getRequest(ctx));
            return true;
        }

        return false;
    }


    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
            log("onNativeAdLoaded");
            log("requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());
            // Media content can be null, so it is checked before its fields are logged.
            if (unifiedNativeAd.getMediaContent() != null) {
                log("mediaView hasVideoContent " + unifiedNativeAd.getMediaContent().hasVideoContent());  //true 视频广告
                log("mediaView getAspectRatio " + unifiedNativeAd.getMediaContent().getAspectRatio());
                log("mediaView getMainImage " + unifiedNativeAd.getMediaContent().getMainImage());
            }

            // Each rejection destroys the new ad and reports failure with code -999 before
            // mNativeAd is assigned, so a rejected ad never replaces the stored one.
            if (unifiedNativeAd.getHeadline() == null) {
                //标题为空，属于无效广告
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }

            if (unifiedNativeAd.getCallToAction() == null) {
                //按钮为空，属于无效广告
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }

            if (unifiedNativeAd.getMediaContent() == null) {
                //没有图片
                log("requestNativeAds getMediaContent() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }

            log("requestNativeAds success");


            // Kept in the field so onFinishClearCache can destroy it later.
            mNativeAd = unifiedNativeAd;

            // The response id serves as the creative id when response info is present.
            if (unifiedNativeAd.getResponseInfo() != null) {
                String creativeId = unifiedNativeAd.getResponseInfo().getResponseId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            mHasBannerClick = false;


            // If the activity is gone, the ad stays stored, but neither success nor failure is
            // reported.
            if (null == ctx || ((Activity) ctx).isFinishing()) {
                return;
            }

            // The show is reported from the paid event rather than from onAdImpression, and ecpm
            // is written together with the notification on the UI thread.
            unifiedNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull final AdValue adValue) {
                    if (null == ctx || ((Activity) ctx).isFinishing() || isReportShow) {
                        return;
                    }
                    // Set before the runnable is posted, so a second paid event arriving before it
                    // runs is already ignored.
                    isReportShow = true;
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ecpm = adValue.getValueMicros() / 1000000d;
                            log(" adValue getValueMicros " + adValue.getValueMicros());
                            notifyShowAd();

                        }
                    });

                }
            });


            // Each plain TextView and the MediaView are registered as asset views before
            // setNativeAd, so the SDK binds the ad to those views.
            nativeAdView = new NativeAdView(ctx);

            MediaView mediaView = new MediaView(ctx);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            nativeAdView.setMediaView(mediaView);
            TextView titleView = new TextView(ctx);
            nativeAdView.setHeadlineView(titleView);
            TextView desView = new TextView(ctx);
            nativeAdView.setBodyView(desView);
            TextView callToActionView = new TextView(ctx);
            nativeAdView.setCallToActionView(callToActionView);
            nativeAdView.setNativeAd(mNativeAd);


            if (null == ctx || ((Activity) ctx).isFinishing()) {
                return;
            }


            // The description falls back to the headline when the body is empty, e.g. body "" and
            // headline "Sale" gives desc "Sale".
            NativeBannerView.Builder builder = new NativeBannerView.Builder()
                    .setRenderType(1)
                    .setNativeAdLayout(nativeAdView)
                    .setMediaView(mediaView)
                    .setTitle(mNativeAd.getHeadline())
                    .setTitleView(titleView)
                    .setDesc(!TextUtils.isEmpty(mNativeAd.getBody()) ? mNativeAd.getBody() : mNativeAd.getHeadline())
                    .setDescView(desView)
                    .setCtaText(mNativeAd.getCallToAction())
                    .setActionView(callToActionView);

            // createMediaViewSize decides the media layout and builds the view.
            nativeBannerView = createMediaViewSize(builder, unifiedNativeAd);
            // Rendering reports back through callbacks: success caches the view and reports the
            // load, and failure reports -999 with the renderer's message.
            nativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderFail(String msg) {
                    log("render fail");
                    notifyRequestAdFail(-999, msg);
                }

                @Override
                public void onRenderSuccess(NativeBannerView adView) {
                    cacheBannerView = adView;
                    notifyRequestAdSuccess();

                }

            });

        }
    };


    /**
     * Picks one of three media layouts. A positive aspect ratio (e.g. 1.91) sizes the media by
     * that ratio. With no ratio, a main image, or else the first of getImages(), is used at its
     * own size. With neither, a small media view 100 dp wide is used.
     */
    private NativeBannerView createMediaViewSize(NativeBannerView.Builder builder, NativeAd unifiedNativeAd) {
        NativeBannerView nativeBannerView = null;
        if (unifiedNativeAd.getMediaContent().getAspectRatio() > 0) {
            nativeBannerView = builder.setMediaLayoutType(3)
                    .setFixType(2)
                    .setRatio(unifiedNativeAd.getMediaContent().getAspectRatio())
                    .build(ctx);
        } else {
            //没有设置他宽高比例 就判断图片是否为空
            Drawable drawable = unifiedNativeAd.getMediaContent().getMainImage();
            // mNativeAd is the same ad as unifiedNativeAd here, because the load listener assigns
            // it before calling this method.
            if (drawable == null && mNativeAd.getImages() != null
                    && mNativeAd.getImages().size() > 0) {
                drawable = mNativeAd.getImages().get(0).getDrawable();
            }
            if (drawable != null) {
                //宽度充满父容器，按照图片原始大小
                nativeBannerView = builder.setMediaLayoutType(0)
                        .setFixType(2)
                        .setMainDrawable(drawable)
                        .build(ctx);
            } else {
                //默认媒体view--小图,宽度按照dp设置
                nativeBannerView = builder.setMediaLayoutType(2)
                        .setMediaW(CommonUtil.dpToPx(ctx, 100))
                        .setFixType(1)
                        .build(ctx);
            }


        }

        return nativeBannerView;
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            log("FailedToLoad = " + loadAdError.getCode());
            // The SDK's own error code and message are passed through unchanged.
            notifyRequestAdFail(loadAdError.getCode(), loadAdError.getMessage());
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            log("Opened");

            // Shares the flag with onAdClicked, so a click followed by an open counts once.
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }
    };


    /**
     * The body is empty, so every log(...) call in this class prints nothing; only
     * onFinishClearCache writes through LogUtil directly.
     */
    private void log(String msg) {
    }


    private AdRequest getRequest(Context context) {
        // The request is built by AdmobManager for the current mPid, which startRequestAd must set
        // first.
        return AdmobManager.getInstance().getRequest(context, null, mPid);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Adding views must happen on the UI thread; if no render has succeeded, cacheBannerView
        // is null and nothing is added.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (null != cacheBannerView) {
                        // Full width and content height, centred within the parent RelativeLayout.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        addAdView(cacheBannerView, layoutParams);
                    }
                }
            });
        }
    }

}
