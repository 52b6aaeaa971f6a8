package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

/**
 * Stand-in for the Pangle SDK's banner: its view, once on screen, tells it showed and its revenue;
 * a click on the view is told as the ad's click.
 */
public class PAGBannerAd {
    private final PAGRevenueInfo revenue;
    private final FrameLayout view;
    private PAGBannerAdInteractionCallback callback;

    private PAGBannerAd(PAGBannerRequest request, PAGRevenueInfo revenue) {
        this.revenue = revenue;
        view = new FrameLayout(request.context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                PAGBannerAdInteractionCallback events = callback;
                if (events != null) {
                    PAGMSdk.post(() -> {
                        events.onAdShowed();
                        events.onAdReturnRevenue(revenue.getWinEcpm());
                    });
                }
            }
        };
        view.setTag(revenue.getWinEcpm().getAdUnit());
        view.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAdClicked();
            }
        });
    }

    public static void loadAd(String placement, PAGBannerRequest request, PAGBannerAdLoadCallback callback) {
        PAGMSdk.load(placement, revenue -> callback.onAdLoaded(new PAGBannerAd(request, revenue)), callback::onError);
    }

    public void setAdInteractionCallback(PAGBannerAdInteractionCallback callback) {
        this.callback = callback;
    }

    public PAGRevenueInfo getPAGRevenueInfo() {
        return revenue;
    }

    /** The banner's view; its tag is the placement. */
    public View getBannerView() {
        return view;
    }

    public void destroy() {
        callback = null;
    }
}
