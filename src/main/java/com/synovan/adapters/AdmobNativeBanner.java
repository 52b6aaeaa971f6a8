/*
 * Loads one Google Mobile Ads native ad and turns it into a rendered NativeBannerView that can
 * later be shown. startRequestAd builds an AdLoader wired to the two listener fields.
 * nativeAdLoadedListener rejects ads without a headline, call to action or media content. It then
 * binds the ad's assets to a NativeAdView and renders the banner, caching the result in
 * cacheBannerView before calling notifyRequestAdSuccess. startShowAd then adds that cached view on
 * the UI thread. adListener turns SDK impressions into notifyShowAd and reports at most one click
 * per loaded ad.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.common.common.utils.CommonUtil;
import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdContext;

public class AdmobNativeBanner extends BannerAdapterBase {
    public static final int ADPLAT_ID = 144;
    /**
     * Limits click reporting to one notifyClickAd per loaded ad. onAdClicked and onAdOpened both
     * check and set it, and onNativeAdLoaded resets it to false once an ad passes validation.
     */
    private boolean mHasBannerClick = false;

    /**
     * Set only after an ad passes the headline, call-to-action and media checks;
     * onFinishClearCache destroys it.
     */
    private NativeAd mNativeAd;
    private String mPid;
    private NativeAdView nativeAdView;
    private NativeBannerView nativeBannerView;
    /**
     * Holds the view passed to onRenderSuccess; while it is null, startShowAd adds nothing.
     */
    private NativeBannerView cacheBannerView;
    public AdmobNativeBanner(ViewGroup rootView, Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdContext listener) {
        super(rootView, context, adzConfig, adPlatConfig, listener);
    }

    /**
     * Receives the loaded ad from the AdLoader built in startRequestAd. Each rejection path
     * destroys the ad before reporting failure with code -999, because a rejected ad is never
     * stored or shown.
     */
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
            if (unifiedNativeAd.getMediaContent() != null) {
                log("mediaView hasVideoContent " + unifiedNativeAd.getMediaContent().hasVideoContent());
                log("mediaView getAspectRatio " + unifiedNativeAd.getMediaContent().getAspectRatio());
                log("mediaView getMainImage " + unifiedNativeAd.getMediaContent().getMainImage());
            }

            // The headline, call to action and media content are all used to build the banner
            // below. The checks run in this order, and the first missing one fails the request.
            if (unifiedNativeAd.getHeadline() == null) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }

            if (unifiedNativeAd.getCallToAction() == null) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }

            if (unifiedNativeAd.getMediaContent() == null) {
                log("requestNativeAds unifiedNativeAd.getMediaContent() is null");
                unifiedNativeAd.destroy();
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }

            log("requestNativeAds success");
            mNativeAd = unifiedNativeAd;

            // When the SDK supplies response info, its response id is reported as the creative id;
            // otherwise no creative id is set for this ad.
            if (unifiedNativeAd.getResponseInfo() != null){
                String creativeId = unifiedNativeAd.getResponseInfo().getResponseId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            mHasBannerClick = false;
            // ctx is cast to Activity here and in the other methods, so the adapter needs an
            // Activity context. If the Activity is finishing, this returns after storing the ad
            // and reports neither success nor failure.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // The media, headline, body and call-to-action views are registered on the
            // NativeAdView before setNativeAd binds the ad to them. The same view objects are then
            // handed to the builder so the rendered banner uses them.
            nativeAdView = new NativeAdView(ctx);

            MediaView mediaView = new MediaView(ctx);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            nativeAdView.setMediaView(mediaView);

            // Set other ad assets.
            TextView headlineTextView = new TextView(ctx);
            nativeAdView.setHeadlineView(headlineTextView);
            TextView descriptionTextView = new TextView(ctx);
            nativeAdView.setBodyView(descriptionTextView);
            TextView callToActionTextView = new TextView(ctx);
            nativeAdView.setCallToActionView(callToActionTextView);

            nativeAdView.setNativeAd(mNativeAd);

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            builder.setRenderType(1)
                    .setNativeAdLayout(nativeAdView).setMediaView(mediaView)
                    .setTitle(mNativeAd.getHeadline())
                    .setTitleView(headlineTextView)
                    .setDesc(!TextUtils.isEmpty(mNativeAd.getBody()) ? mNativeAd.getBody() : mNativeAd.getHeadline())
                    .setDescView(descriptionTextView)
                    .setCtaText(mNativeAd.getCallToAction())
                    .setActionView(callToActionTextView);

            nativeBannerView = createMediaViewSize(builder,unifiedNativeAd);

            // Rendering reports back through the listener. On success the rendered view is cached
            // for startShowAd and the load is reported as successful; on failure the renderer's
            // message is passed on with code -999.
            nativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderFail(String s) {
                    log("render fail");
                    notifyRequestAdFail(-999,s);

                }

                @Override
                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                    cacheBannerView = nativeBannerView;
                    notifyRequestAdSuccess();

                }
            });

        }
    };

    /**
     * Maps SDK events to base-class notifications: load errors go to notifyRequestAdFail with the
     * SDK's own code, impressions to notifyShowAd, and the first click or open to notifyClickAd.
     */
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
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            log("FailedToLoad = " + error.getCode());
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
            notifyShowAd();
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            log("Opened");

            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }
    };



    /**
     * Drops both listener references and the cached banner and destroys the held NativeAd.
     * nativeAdView and nativeBannerView are left as they are.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (nativeAdLoadedListener != null){
            nativeAdLoadedListener = null;
        }
        if (adListener != null){
            adListener = null;
        }
        if (mNativeAd != null){
            mNativeAd.destroy();
        }

        if (cacheBannerView != null){
            cacheBannerView = null;
        }

    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        // adIdVals is a comma-separated list with at least two entries. The ad unit id is the
        // first two entries joined back with a comma; for example, "a,b,c" gives mPid "a,b".
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);

        if (ids.length < 2) {
            return false;
        }
        mPid = ids[0] + "," + ids[1];
        log("pid : " + mPid);

        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not yet initialized, this call only starts initialization and returns
        // false. No request is made until a later call finds the SDK initialized.
        if (!AdmobSdkManager.getInstance().isInit()) {
            AdmobSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        log("start request");

        // setReturnUrlsForImageAssets(false) makes the SDK supply image drawables, which
        // createMediaViewSize falls back on when there is no aspect ratio. Video starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();


        AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid);
        builder.forNativeAd(nativeAdLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setReturnUrlsForImageAssets(false)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .setVideoOptions(videoOptions)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build());

        AdLoader adLoader = builder.build();

        // Loading is asynchronous, so returning true means only that the request was sent. The
        // outcome arrives through nativeAdLoadedListener or adListener.onAdFailedToLoad.
        adLoader.loadAd(getRequest(ctx));
        return true;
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
                if (cacheBannerView != null) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheBannerView, lp);
                }
            }
        });

    }

    /**
     * The request comes from the shared AdmobManager, which is given this adapter's ad unit id.
     */
    private AdRequest getRequest(Context context) {
        return AdmobManager.getInstance().getRequest(context, null, mPid);
    }

    /**
     * Debug log lines are prefixed with the platform id from adPlatConfig so entries from
     * different placements can be told apart.
     */
    private void log(String msg) {
        String TAG;
        TAG = adPlatConfig.platId + "------A4g Native Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**
     * Picks one of three media layouts. A positive aspect ratio is used directly; for example,
     * 1.91 gives layout type 3 with ratio 1.91. Otherwise the main image, or the first entry of
     * getImages, is set as a fixed drawable. With neither, the media area gets a fixed width of
     * 100 dp. The caller has already checked that getMediaContent is not null.
     */
    private NativeBannerView createMediaViewSize(NativeBannerView.Builder builder,NativeAd unifiedNativeAd) {

        NativeBannerView nativeBannerView;


        if (unifiedNativeAd.getMediaContent().getAspectRatio() > 0) {

            nativeBannerView = builder.setMediaLayoutType(3)
                    .setFixType(2)
                    .setRatio(unifiedNativeAd.getMediaContent().getAspectRatio())
                    .build(ctx);
        } else {

            Drawable drawable = unifiedNativeAd.getMediaContent().getMainImage();


            // fall back to the first image when the media content has no main image
            if (drawable == null) {
                // mNativeAd is the same ad as unifiedNativeAd here, because onNativeAdLoaded
                // assigns it before calling this method.
                if (mNativeAd.getImages() != null && mNativeAd.getImages().size() > 0) {
                    drawable = mNativeAd.getImages().get(0).getDrawable();
                }
            }

            if (drawable != null) {
                nativeBannerView = builder.setMediaLayoutType(0)
                        .setFixType(2)
                        .setMainDrawable(drawable)
                        .build(ctx);

            } else {

                nativeBannerView = builder.setMediaLayoutType(2)
                        .setMediaW(CommonUtil.dpToPx(ctx, 100.0F))
                        .setFixType(1)
                        .build(ctx);

            }
        }

        return nativeBannerView;
    }

}
