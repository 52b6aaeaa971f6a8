package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads: the view a native ad is set on; its media view shows the ad's
 * media. A tap on an asset view it holds
 * is the ad's click; once shown on screen the ad records its impression.
 */
public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;
    private View mediaView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    private MediaView media() {
        return (MediaView) mediaView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (mediaView != null && media().getMediaContent() == null && ad != null) {
            media().setMediaContent(ad.getMediaContent());
        }
        for (View asset : new View[]{this, mediaView, headlineView, bodyView, callToActionView}) {
            if (asset != null) {
                asset.setOnClickListener(v -> {
                    if (nativeAd != null) {
                        nativeAd.recordClick();
                    }
                });
            }
        }
        impressionIfShown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(this::impressionIfShown);
    }

    private void impressionIfShown() {
        if (nativeAd != null && isAttachedToWindow()) {
            nativeAd.recordImpression();
        }
    }

    public void destroy() {
        nativeAd = null;
    }
}
