package com.vungle.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Vungle SDK's banner view: it loads its placement's ad (see BaseAd); once
 * loaded and on screen it tells its impression; a click on it is told.
 */
public class VungleBannerView extends RelativeLayout {
    private final BannerAd ad;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new BannerAd(context, placementId);
        // The size is applied as pixels here, while the SDK lays out its banner sizes in dp.
        setMinimumWidth(size.width);
        setMinimumHeight(size.height);
        setOnClickListener(v -> ad.clicked());
    }

    public String getPlacementId() {
        return ad.getPlacementId();
    }

    public void setAdListener(BannerAdListener listener) {
        ad.setListener(listener);
    }

    public void load(String adMarkup) {
        ad.load(adMarkup);
    }

    public void finishAd() {
        ad.finish();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VungleAds.post(this::tellShown);
    }

    private void tellShown() {
        if (ad.canPlayAd() && isAttachedToWindow()) {
            ad.shown();
        }
    }

    private final class BannerAd extends BaseAd {
        private boolean shown;

        BannerAd(Context context, String placementId) {
            super(context, placementId);
        }

        @Override
        protected void onLoaded() {
            tellShown();
        }

        void shown() {
            if (!shown) {
                shown = true;
                impression();
            }
        }
    }
}
