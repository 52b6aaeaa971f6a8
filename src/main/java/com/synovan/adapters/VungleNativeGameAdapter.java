/*
 * Loads a Vungle native ad and renders it into a game-style NativeAdContainer. startRequestAd
 * reads "appId,placementId" from the platform config, makes sure the SDK is initialized and posts
 * loadAd to the UI thread. SDK callbacks then go through nativeAdListener to the base class notify
 * methods. startShowAd later builds title, media, description and call-to-action views, renders
 * them into rootView and registers them for clicks. Closing the container, or onFinishClearCache,
 * destroys the container and unregisters the ad views on the UI thread.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import config.PlatConfig;
import config.AdPlatConfig2;
import listener.AdEventListener;

public class VungleNativeGameAdapter extends BaseNativeAdapter {

    public final static int ADPLAT_ID = 196;
    private static final String TAG = "------Vungle Native Ad ";
    /**
     * A new instance is created by each loadAd, then read by rendering and by cleanup.
     */
    private NativeAd mNativeAd;

    /**
     * Rebuilt on each render and destroyed in onFinishClearCache.
     */
    private NativeAdContainer natGameAdContainer;

    /**
     * Set by startRequestAd before it posts loadAd, which reads it.
     */
    private String placementId;

    private void log(String msg) {
        String sTAG = adPlatConfig.platId + TAG ;
        LogUtil.LogDByDebug(sTAG + msg);
    }

    NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            // isTimeOut is inherited from the base adapter; a load that arrives after the timeout
            // is ignored and reports no success.
            if (isTimeOut) {
                return;
            }
            log(" onAdLoaded ");
            // The creative id falls back to an empty string when no ad object is given.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log(" onAdFailedToLoad " + vungleError.getErrorMessage());
            int code = vungleError.getCode();
            notifyRequestAdFail(code, vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            int code = vungleError.getCode();
            notifyShowAdError(code, vungleError.getErrorMessage());
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log(" onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            log(" onAdLeftApplication ");
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            log(" onAdStart ");
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log(" onAdEnd ");
        }
    };

    public VungleNativeGameAdapter(RelativeLayout rootView, Context ctx, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener coreListener) {
        super(rootView,ctx, adzConfig, adPlatConfig, coreListener);
    }

    /**
     * Runs on the UI thread, posted by startRequestAd; each call replaces the previous NativeAd.
     */
    private void loadAd() {
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(nativeAdListener);
        mNativeAd.load();
    }


    private void renderNatGameAdView(NativeAdContainer.AdShowParams info) {
        if (mNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Title, media and call-to-action views are always created; the description view stays
        // null when the body text is empty.
        FrameLayout nativeAdLayout = new FrameLayout(ctx);
        MediaView mediaView = new MediaView(ctx);
        TextView headlineView = new TextView(ctx);
        headlineView.setText(mNativeAd.getAdTitle());

        TextView desc2_tv = null;
        if (!TextUtils.isEmpty(mNativeAd.getAdBodyText())) {
            desc2_tv = new TextView(ctx);
            desc2_tv.setText(mNativeAd.getAdBodyText());
        }

        TextView ctatext = new TextView(ctx);
        ctatext.setText(mNativeAd.getAdCallToActionText());

        NativeAdContainer.Builder builder = new NativeAdContainer.Builder()
                .setNativeAdLayout(nativeAdLayout)
                .setCloseButtonLocation(RelativeLayout.ALIGN_PARENT_LEFT)
                .setImageView(mediaView)
                .setTitleView(headlineView)
                .setDescView(desc2_tv)
                .setActionView(ctatext);

        natGameAdContainer = builder.build();

        natGameAdContainer.render((Activity) ctx, info, new NativeAdContainer.RenderCallback() {
            @Override
            public void onRenderSuccess(NativeAdContainer.Builder builder) {
                log(" onRenderSuccess ");
                // Clicks are registered only after a successful render, using nativeAdLayout as
                // the root, mediaView for media and the builder's click view.
                mNativeAd.registerViewForInteraction(nativeAdLayout, mediaView, null, builder.getClickView());
            }

            @Override
            public void close() {
                // Closing cleans up the views first and then reports the close.
                onFinishClearCache();
                notifyCloseAd();
            }

            @Override
            public void onRenderFailure() {
                log(" onRenderFailure ");
            }
        }, rootView);
    }

    @Override
    public void onFinishClearCache() {

        log("onFinishClearCache");
        // Cleanup runs on the UI thread, also while the activity is finishing. The container is
        // destroyed and the ad views are unregistered.
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (natGameAdContainer != null) {
                        natGameAdContainer.destory();
                    }
                    if (mNativeAd != null) {
                        mNativeAd.unregisterView();
                    }
                }
            });
        }
    }


    @Override
    public boolean startRequestAd() {
        // adIdVals is expected as "appId,placementId"; with fewer entries no request is made.
        String[] adKey = adPlatConfig.adIdVals.split(",");
        if (adKey.length < 2) {
            return false;
        }
        String appId = adKey[0];
        placementId = adKey[1];
        log("广告开始 appId："  + appId + " placementId:" + placementId );
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // An uninitialized SDK starts initialization and fails this request; a later request can
        // load once initialization is done.
        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, adKey[0], null);
            log(" vungle not init");
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
        return true;
    }

    @Override
    public void startShowAd(NativeAdContainer.AdShowParams info) {
        log(" startShowAd " + "natGameAdLimitSize " + info);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderNatGameAdView(info);
            }
        });

    }

}
