package com.jh.utils;

/**
 * Price and layout figures for the ad adapters.
 */
public class MaxPriceCalculator {

    /** The AdMob banner's bottom margin in pixels: it sits on the bottom edge. */
    public static int getAdmobBannerBottomMargin() {
        return 0;
    }
}
