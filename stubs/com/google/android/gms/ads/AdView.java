package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads: a banner view. A load answers as its unit is set to; a loaded
 * banner shows a plain "Ad" label, records its impression once it is on screen and tells a tap as
 * a click that opens the ad.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private ResponseInfo responseInfo;
    private boolean impressed;
    private boolean destroyed;
    private boolean paused;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (responseInfo != null && listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            if (destroyed) {
                return;
            }
            LoadAdError error = adSize == null ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "No ad size", "com.google.android.gms.ads")
                    : MobileAds.loadError(adUnitId, request);
            if (error != null) {
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
                return;
            }
            responseInfo = MobileAds.newResponse(adUnitId);
            impressed = false;
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.rgb(26, 115, 232));
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoaded();
            }
            impressionIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MobileAds.post(this::impressionIfShown);
    }

    private void impressionIfShown() {
        if (responseInfo != null && !impressed && !destroyed && !paused && isAttachedToWindow()) {
            impressed = true;
            if (listener != null) {
                listener.onAdImpression();
            }
        }
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        impressionIfShown();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
