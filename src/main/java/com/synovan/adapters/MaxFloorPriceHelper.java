package com.synovan.adapters;

import com.applovin.mediation.ads.MaxAdView;

/** The floor price a MAX banner is to meet, set on the view before it loads. */
public final class MaxFloorPriceHelper {
    private MaxFloorPriceHelper() {
    }

    public static void setBannerBackFloorPriceToMax(MaxAdView view, double price) {
        view.setExtraParameter(VideoAdHelper.FLOOR_PRICE, String.valueOf(price));
    }
}
