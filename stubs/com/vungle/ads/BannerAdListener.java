package com.vungle.ads;

/** Stand-in for the Vungle SDK's banner ad listener. */
public interface BannerAdListener extends BaseAdListener {
}
