package com.moloco.sdk.publisher;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Moloco SDK's banner view: loads a bid payload; once loaded and on screen it
 * tells its show listener it showed, and a click on it is told as the ad's click.
 */
public class Banner extends FrameLayout implements AdLoad {
    private final MolocoAd ad;
    private volatile boolean loaded;
    private BannerAdShowListener showListener;

    Banner(Context context, String unitId) {
        super(context);
        ad = new MolocoAd(unitId);
        setOnClickListener(v -> {
            if (showListener != null) {
                showListener.onAdClicked(ad);
            }
        });
    }

    public String getUnitId() {
        return ad.getAdUnitId();
    }

    public void setAdShowListener(BannerAdShowListener listener) {
        showListener = listener;
    }

    @Override
    public void load(String bidResponse, Listener listener) {
        Moloco.load(ad.getAdUnitId(), bidResponse, ad, listener, () -> loaded = true);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && showListener != null) {
            BannerAdShowListener listener = showListener;
            Moloco.main.post(() -> listener.onAdShowSuccess(ad));
        }
    }

    public void destroy() {
        loaded = false;
        showListener = null;
    }
}
