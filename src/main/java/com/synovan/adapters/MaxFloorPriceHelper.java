package com.synovan.adapters;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

/** The floor price a MAX banner or native ad is to meet, set on the view or loader before it loads. */
public final class MaxFloorPriceHelper {
    private MaxFloorPriceHelper() {
    }

    public static void setBannerBackFloorPriceToMax(MaxAdView view, double price) {
        view.setExtraParameter(VideoAdHelper.FLOOR_PRICE, String.valueOf(price));
    }

    public static void setNativeBackFloorPriceToMax(MaxNativeAdLoader loader, double price) {
        loader.setExtraParameter(VideoAdHelper.FLOOR_PRICE, String.valueOf(price));
    }
}
