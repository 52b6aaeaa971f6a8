/*
 * Unlike the Unity Ads SDK, which requests an ad from its service, load in this stub answers from
 * the UnityAds.answer setting for the placement, and onBannerLeftApplication is never called.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.unity3d.ads.UnityAds;

/**
 * Stand-in for the Unity Ads SDK's banner: load answers on the main looper as the placement is
 * set (fills by default); once loaded and on screen it tells it was shown; a click on it is told.
 */
public class BannerView extends RelativeLayout {

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    /** A listener that does nothing for the calls not overridden. */
    public abstract static class Listener implements IListener {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
        }
    }

    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile IListener listener;
    private boolean loaded;
    private boolean shown;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onBannerClick(this);
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        UnityAds.Answer answer = UnityAds.answer(placementId);
        main.post(() -> {
            IListener l = listener;
            // With no listener set, or the NONE answer, no callback comes at all, so the load
            // never ends.
            if (l == null || answer == UnityAds.Answer.NONE) {
                return;
            }
            if (answer == UnityAds.Answer.FILL) {
                loaded = true;
                l.onBannerLoaded(this);
                tellShown();
            } else {
                l.onBannerFailedToLoad(this, new BannerErrorInfo(answer == UnityAds.Answer.NO_FILL ? "no fill" : "error",
                        answer == UnityAds.Answer.NO_FILL ? BannerErrorInfo.BannerErrorCode.NO_FILL : BannerErrorInfo.BannerErrorCode.NATIVE_ERROR));
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        main.post(this::tellShown);
    }

    private void tellShown() {
        if (loaded && !shown && isAttachedToWindow() && listener != null) {
            shown = true;
            listener.onBannerShown(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
