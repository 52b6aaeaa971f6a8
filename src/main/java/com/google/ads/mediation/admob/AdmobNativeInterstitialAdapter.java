/*
 * Turns a native ad into a full-screen interstitial overlay for a mediation custom event.
 * requestInterstitialAd stores the listener, context and slot id, then loads a native ad through
 * an AdLoader. The loaded-ad callback keeps the ad only if its headline, call to action and body
 * are all present. Later, showInterstitial builds the overlay on the UI thread with
 * initIntersView, lays it over the activity's content, and uses online config to delay the close
 * button and optionally pulse the action button. Clicks and closes are forwarded to the mediation
 * listener, and onDestroy cancels pending work and destroys the ad; the context is cast to
 * Activity throughout.
 */
package com.google.ads.mediation.admob;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.ReportManager;
import com.google.ads.consent.GDPRHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.common.common.KeyboardUtil;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.StringUtils;
import com.jh.utils.LogUtil;

import resource.ResourceUtils;

import java.util.Random;

public class AdmobNativeInterstitialAdapter implements CustomEventInterstitial {

    /**
     * Prefix that log puts in front of every message.
     */
    private static final String TAG = "AdmobPlus NativeInter ";
    private Context mContext;
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Set by the first click or open callback, so the listener's onAdClicked and the click report
     * fire at most once per adapter instance; nothing resets it.
     */
    private boolean hasClick;
    /**
     * Assigned only after the load callback's checks pass, read by initIntersView, and destroyed
     * and cleared in onDestroy.
     */
    private NativeAd mNativeAd;
    private RelativeLayout intersRootView;
    /**
     * Call-to-action container built by initIntersView; kept in a field so showInterstitial can
     * attach the pulse animators to it.
     */
    private FrameLayout action;
    /**
     * Created anew on each show and used for the delayed close-button reveal; onDestroy removes
     * its pending callbacks.
     */
    private Handler mHander;
    private ImageView closeImg;
    /**
     * Vertical and horizontal halves of the optional action-button pulse; both are cancelled in
     * onDestroy.
     */
    private ObjectAnimator animator;
    private ObjectAnimator animatorx;

    /**
     * Validates the loaded ad before reporting success. If the activity is finishing, it reports
     * failure without destroying the ad. If the headline, call to action or body is missing, it
     * destroys the ad and reports failure with code 0. The listener is told the ad loaded before
     * the ad is stored in mNativeAd.
     */
    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            log("onNativeAdLoaded");
            // The overlay is later attached to this activity, so an ad is useless once the
            // activity is finishing.
            if(((Activity) mContext).isFinishing()) {
                mInterstitialListener.onAdFailedToLoad(new AdError(0, "requestNativeAds error", "requestNativeAds error"));
                return;
            }

            if (nativeAd == null) {
                log("requestNativeAds nativeAd is null");
                mInterstitialListener.onAdFailedToLoad(new AdError(0, "nativeAd is null", "nativeAd is null"));
                return;
            }

            log("requestNativeAds unifiedNativeAd " + nativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + nativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() " + nativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + nativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + nativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + nativeAd.getBody());

            // Each of these three assets is placed into the overlay by initIntersView, so an ad
            // that lacks any one of them is discarded here.
            if (nativeAd.getHeadline() == null) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                nativeAd.destroy();
                mInterstitialListener.onAdFailedToLoad(new AdError(0, "requestNativeAds error", "requestNativeAds error"));
                return;
            }
            if (nativeAd.getCallToAction() == null) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                nativeAd.destroy();
                mInterstitialListener.onAdFailedToLoad(new AdError(0, "requestNativeAds error", "requestNativeAds error"));
                return;
            }
            if (nativeAd.getBody() == null) {
                log("requestNativeAds unifiedNativeAd.getBody() is null");
                nativeAd.destroy();
                mInterstitialListener.onAdFailedToLoad(new AdError(0, "requestNativeAds error", "requestNativeAds error"));
                return;
            }

            log("requestNativeAds success");
            mInterstitialListener.onAdLoaded();
            mNativeAd = nativeAd;

            // slotid is the server parameter that requestInterstitialAd stored.
            ReportManager.getInstance().reportRequestAdScucess(slotid);
        }
    };

    /**
     * Only click, open and load failure reach the mediation listener; the other callbacks just
     * log. A load failure passes the LoadAdError through unchanged.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (hasClick) {
                log("hasClick true");
                return;
            }
            hasClick = true;
            mInterstitialListener.onAdClicked();

            ReportManager.getInstance().reportClickAd(slotid);
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            log("onAdFailedToLoad");
            mInterstitialListener.onAdFailedToLoad(adError);
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
        }

        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }

        // An open counts as a click too. If a click arrives and then an open, the open returns
        // early because hasClick is already true.
        @Override
        public void onAdOpened() {
            log("onAdOpened");
            if (hasClick) {
                log("hasClick true");
                return;
            }
            hasClick = true;
            mInterstitialListener.onAdClicked();
            ReportManager.getInstance().reportClickAd(slotid);
        }
    };

    /**
     * Holder for each computed pixel width and height pair.
     */
    class Size {
        public int width;
        public int height;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Drops the listener references, then clears the handler so a pending close-button reveal
     * cannot run, cancels both animators and destroys the ad. It does not detach the overlay;
     * closeAd does that.
     */
    @Override
    public void onDestroy() {
        log(" onDestroy");
        if (null != nativeAdLoadedListener) {
            nativeAdLoadedListener = null;
        }
        if (null != adListener) {
            adListener = null;
        }
        if (null != mHander) {
            mHander.removeCallbacksAndMessages(null);
        }
        if (null != animator) {
            animator.cancel();
        }
        if (null != animatorx) {
            animatorx.cancel();
        }
        if (null != mNativeAd) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    /**
     * When GDPRHelper reports that SDK init is not needed, it adds npa=1 to the AdMobAdapter
     * extras, which the Mobile Ads SDK treats as a request for non-personalized ads.
     */
    private AdRequest getRequest() {
        Bundle extras = new Bundle();
        if (!GDPRHelper.getInstance().needInitSDK(mContext)) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    private String slotid;
    /**
     * Stored so the load, click and show reports can name the slot.
     */
    @Override
    public void requestInterstitialAd(@NonNull Context context,
                                      @NonNull CustomEventInterstitialListener customEventInterstitialListener,
                                      @Nullable String serverParameter,
                                      @NonNull MediationAdRequest mediationAdRequest,
                                      @Nullable Bundle customEventExtras) {
        log("Admob调用了requestInterstitialAd，开始发起广告请求");
        // A null or empty server parameter fails at once with the invalid-request code, and no
        // state is stored.
        if (TextUtils.isEmpty(serverParameter)) {
            customEventInterstitialListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "", ""));
            return;
        }
        mInterstitialListener = customEventInterstitialListener;
        mContext = context;
        slotid = serverParameter;

        // The server parameter serves as the ad unit id. The ad is requested with landscape media,
        // multiple images, image assets loaded instead of returned as URLs, and AdChoices in the
        // top-left corner.
        AdLoader.Builder builder = new AdLoader.Builder(context, serverParameter)
                .forNativeAd(nativeAdLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(false)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build());

        AdLoader adLoader = builder.build();
        adLoader.loadAd(getRequest());

        // The request is reported as soon as loading starts, whatever the outcome.
        ReportManager.getInstance().reportRequestAd(slotid);
    }

    /**
     * Does nothing when there is no context or the activity is finishing. Otherwise all view work
     * runs on the UI thread, because it creates and attaches views.
     */
    @Override
    public void showInterstitial() {
        log("showInterstitial");
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initIntersView();
                // Covers the case where no ad has loaded, in which case initIntersView returns
                // without building a root view.
                if (mNativeAd == null || intersRootView == null) {
                    return;
                }
                // Created on the UI thread, so it posts to the main looper.
                mHander = new Handler();
                log(" 展示广告");
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // A view can have only one parent, so any earlier parent is detached before
                // addContentView attaches the overlay.
                ViewGroup parent = (ViewGroup) intersRootView.getParent();
                if (parent != null) {
                    parent.removeView(intersRootView);
                }
                ((Activity) mContext).addContentView(intersRootView, lp);
                mInterstitialListener.onAdOpened();
                ReportManager.getInstance().reportShowAd(slotid);

                // Close-button delay in seconds, with 0 passed as the fallback. At 0 the button
                // appears at once; at 3 it appears after 3000 ms.
                int showtime = StringUtils.parseInt(KeyboardUtil.getOnlineConfigParams("inters_closebtn_delaytime_three"), 0);
                if (showtime == 0) {
                    closeImg.setVisibility(View.VISIBLE);
                } else {
                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeImg.setVisibility(View.VISIBLE);
                        }
                    }, showtime * 1000);
                }
                // Any nonzero value turns on a pulse that scales the action button from 1.0 to 0.5
                // and back over 2000 ms. Each animator repeats 200 times in reverse mode.
                int openactionbtnanim = StringUtils.parseInt(KeyboardUtil.getOnlineConfigParams("inters_actionbtn_animator_three"), 0);
                if (openactionbtnanim != 0) {
                    animator = ObjectAnimator.ofFloat(action, "scaleY", 1.0f, 0.5f, 1.0f);
                    animatorx = ObjectAnimator.ofFloat(action, "scaleX", 1.0f, 0.5f, 1.0f);
                    animator.setDuration(2000);
                    animator.setRepeatCount(200);
                    animator.setRepeatMode(ObjectAnimator.REVERSE);
                    animator.start();

                    animatorx.setDuration(2000);
                    animatorx.setRepeatCount(200);
                    animatorx.setRepeatMode(ObjectAnimator.REVERSE);
                    animatorx.start();

                }
            }
        });
    }

    /**
     * Rebuilds the whole overlay from scratch on each call. Every size and margin is defined
     * against a 1080-pixel-wide design and scaled by the real screen width. For example, on a 720
     * px screen the 224 top margin becomes 224 × 720 / 1080 = 149 px.
     */
    private void initIntersView() {
        log(" initIntersView ");
        if (mNativeAd == null || mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }

        intersRootView = new RelativeLayout(mContext);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        // Consuming every touch stops taps from reaching the content under the semi-transparent
        // backdrop.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        float screenwidth = CommonUtil.getScreenWidth(mContext);

        Drawable backDrawable = mContext.getResources().getDrawable(ResourceUtils.getResId("drawable", "native_new3_container"));
        // The scale makes the background exactly as wide as the screen while keeping its aspect
        // ratio. For example, a 900 px-wide drawable on a 1080 px screen gives 1.2, and its height
        // is multiplied by the same factor.
        float suitScaleBack = screenwidth * 1080 / 1080 / backDrawable.getIntrinsicWidth();
        Size sizeBack = new Size();
        sizeBack.width = (int) (backDrawable.getIntrinsicWidth() * suitScaleBack);
        sizeBack.height = (int) (backDrawable.getIntrinsicHeight() * suitScaleBack);
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(sizeBack.width, sizeBack.height);
        backLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Reused below to narrow the body text width.
        int topOffset = (int)(screenwidth * 30 / 1080);
        backLp.setMargins(0, topOffset, 0, 0);
        NativeAdView adView = new NativeAdView(mContext);
        adView.setBackground(backDrawable);
        intersRootView.addView(adView, backLp);

        Drawable drawableTop = mContext.getResources().getDrawable(ResourceUtils.getResId("drawable", "native_new3_top"));
        Size topSize = new Size();
        // The top banner spans 994/1080 of the screen width and sits 224/1080 down.
        float suitSacle = screenwidth * 994 / 1080 / drawableTop.getIntrinsicWidth();
        topSize.width = (int) (drawableTop.getIntrinsicWidth() * suitSacle);
        topSize.height = (int) (drawableTop.getIntrinsicHeight() * suitSacle);
        FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(topSize.width, topSize.height);
        topLp.gravity = Gravity.TOP | Gravity.CENTER;
        topLp.setMargins(0, (int)(screenwidth * 224 / 1080), 0, 0);
        FrameLayout topLl = new FrameLayout(mContext);
        topLl.setBackground(drawableTop);
        adView.addView(topLl, topLp);
        String titleStr = " ";

        log("getHeadline " + mNativeAd.getHeadline());
        if (mNativeAd.getHeadline() != null) {
            titleStr = mNativeAd.getHeadline();
            // A headline longer than six characters is cut to its first five, so a ten-character
            // headline shows five characters while a six-character one stays whole. The fallback
            // branch covers a null headline, which the load callback already rejects.
            if (titleStr.length() > 6) {
                titleStr = titleStr.substring(0, 5);
            }
        } else {
            titleStr = "游戏使人快乐";

        }
        TextView titleTv = new TextView(mContext);
        titleTv.setSingleLine();
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setText(titleStr);
        // The single-argument setTextSize is in scaled pixels.
        titleTv.setTextSize(42);
        titleTv.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        titleLp.setMargins(0, 0, 0, (int)(screenwidth * 40 / 1080));
        topLl.addView(titleTv, titleLp);

        Drawable drawableAdBack = mContext.getResources().getDrawable(ResourceUtils.getResId("drawable", "native_new3_adback"));
        Size adbackSize = new Size();
        // The image frame is 800/1080 of the screen width, and the media view inside it is a
        // centered 790 × 592 design-pixel box.
        float suitAdbackScale = screenwidth * 800 / 1080 / drawableAdBack.getIntrinsicWidth();
        adbackSize.width = (int) (drawableAdBack.getIntrinsicWidth() * suitAdbackScale);
        adbackSize.height = (int) (drawableAdBack.getIntrinsicHeight() * suitAdbackScale);
        FrameLayout.LayoutParams adLp = new FrameLayout.LayoutParams(adbackSize.width, adbackSize.height);
        adLp.gravity = Gravity.CENTER_HORIZONTAL;
        adLp.setMargins(0, (int)(screenwidth * 555 / 1080), 0, 0);
        FrameLayout adLl = new FrameLayout(mContext);
        adLl.setBackground(drawableAdBack);

        adView.addView(adLl, adLp);

        Size mediaSize = new Size();
        mediaSize.width = (int)(screenwidth * 790 / 1080);
        mediaSize.height = (int)(screenwidth * 592 / 1080);
        MediaView mediaView = new MediaView(mContext);
        FrameLayout.LayoutParams mediaViewLp = new FrameLayout.LayoutParams(mediaSize.width, mediaSize.height);
        mediaViewLp.gravity = Gravity.CENTER;
        adLl.addView(mediaView, mediaViewLp);

        // Small "AD" label in the frame's bottom-left corner, inset by 10/1080 of the screen
        // width.
        TextView adtv = new TextView(mContext);
        adtv.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adtv.setTextColor(Color.rgb(180, 180, 180));
        adtv.setTextSize(9);
        adtv.setText("AD");
        FrameLayout.LayoutParams adlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adlp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        int adoffset = (int)(screenwidth * 10 / 1080);
        adlp.setMargins(adoffset, 0, 0, adoffset);
        adLl.addView(adtv, adlp);

        TextView contentTv = new TextView(mContext);
        contentTv.setText(mNativeAd != null ? mNativeAd.getBody() : "");
        contentTv.setTextSize(16);
        contentTv.setTextColor(Color.rgb(88, 36, 129));
        contentTv.setEllipsize(TextUtils.TruncateAt.END);
        // The body width is the frame width minus topOffset: about 800 − 30 = 770 px on a 1080 px
        // screen.
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(adbackSize.width - topOffset, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.gravity = Gravity.TOP | Gravity.CENTER;
        contentLp.setMargins(0, (int)(screenwidth * 1200 / 1080), 0, 0);
        adView.addView(contentTv, contentLp);

        Drawable drawableBottom = mContext.getResources().getDrawable(ResourceUtils.getResId("drawable", "native_new3_bottom"));
        Size bottomSize = new Size();
        float suitSackleBottom = screenwidth * 512 / 1080 / drawableBottom.getIntrinsicWidth();
        bottomSize.width = (int) (drawableBottom.getIntrinsicWidth() * suitSackleBottom);
        bottomSize.height = (int) (drawableBottom.getIntrinsicHeight() * suitSackleBottom);
        FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(bottomSize.width, bottomSize.height);
        bottomLp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        bottomLp.setMargins(0, 0, 0, (int)(screenwidth * 89 / 1080));
        // Kept in a field for the pulse animators, and registered below as the ad's call-to-action
        // view.
        action = new FrameLayout(mContext);
        action.setClickable(false);
        action.setBackground(drawableBottom);
        adView.addView(action, bottomLp);

        TextView fireTv = new TextView(mContext);
        fireTv.setSingleLine();
        fireTv.setEllipsize(TextUtils.TruncateAt.END);
        fireTv.setText(mNativeAd != null ? mNativeAd.getCallToAction() : "");
        fireTv.setTextSize(24);
        fireTv.setTextColor(Color.rgb(255, 255, 255));
        FrameLayout.LayoutParams fireLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fireLp.gravity = Gravity.CENTER;
        fireLp.setMargins(0, 0, 0, (int)(screenwidth * 4 / 1080));
        action.addView(fireTv, fireLp);

        // 添加关闭按钮
        // 大小布局
        int closesize = StringUtils.parseInt(KeyboardUtil.getOnlineConfigParams("inters_closebtn_clicksize_three"), 0);
        log(" initView  moreSize : " + closesize);

        Drawable closeButtonDrawable = mContext.getResources().getDrawable(ResourceUtils.getResId("drawable", "native_new3_close"));
        Size closButtonSize = new Size();
        // For example, closesize 2 gives (2 × 10 + 32) = 52/1080 of the width, which is 52 px on a
        // 1080 px screen; the height follows the drawable's aspect ratio.
        float closeButtonsuit = (closesize * 10 + 32) * screenwidth / 1080 / closeButtonDrawable.getIntrinsicWidth();
        closButtonSize.width = (int) (closeButtonDrawable.getIntrinsicWidth() * closeButtonsuit);
        closButtonSize.height = (int) (closeButtonDrawable.getIntrinsicHeight() * closeButtonsuit);
        FrameLayout.LayoutParams closeImgLp = new FrameLayout.LayoutParams(closButtonSize.width, closButtonSize.height);
        // Location 1, which is also the fallback, pins the button to the right. Any other value
        // picks left or right at random. Either way the button sits 311/1080 down and 79/1080 in
        // from the chosen edge.
        int location = StringUtils.parseInt(KeyboardUtil.getOnlineConfigParams("inters_closebtn_location_three"), 1);
        log(" initView  location : " + location);
        if (location == 1) {
            closeImgLp.gravity = Gravity.RIGHT;
            closeImgLp.setMargins(0, (int)(screenwidth * 311 / 1080), (int)(screenwidth * 79 / 1080), 0);
        } else {
            // nextInt(2) yields 0 or 1. At 0 the default left gravity applies with a left margin;
            // at 1 the button goes right.
            int d = new Random().nextInt(2);
            log(" initView  d : " + d);
            if (d == 0) {
                closeImgLp.setMargins((int)(screenwidth * 79 / 1080), (int)(screenwidth * 311 / 1080), 0, 0);
            } else {
                closeImgLp.gravity = Gravity.RIGHT;
                closeImgLp.setMargins(0, (int)(screenwidth * 311 / 1080), (int)(screenwidth * 79 / 1080), 0);
            }
        }

        closeImg = new ImageView(mContext);
        closeImg.setImageDrawable(closeButtonDrawable);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        adView.addView(closeImg, closeImgLp);
        // Stays hidden until showInterstitial reveals it, either at once or after the configured
        // delay.
        closeImg.setVisibility(View.GONE);

        // The asset views are registered first and setNativeAd comes last, so the ad binds its
        // click and impression handling to these views.
        adView.setCallToActionView(action);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(titleTv);
        adView.setBodyView(contentTv);
        adView.setNativeAd(mNativeAd);
    }


    /**
     * Removes the overlay from its parent and tells the listener the ad closed. The ad, handler
     * and animators are released only in onDestroy.
     */
    private void closeAd() {
        if (null != intersRootView) {
            ((ViewGroup) intersRootView.getParent()).removeView(intersRootView);
        }
        mInterstitialListener.onAdClosed();
    }


    /**
     * Prefixes TAG and passes the message to LogUtil.LogDByDebug.
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
