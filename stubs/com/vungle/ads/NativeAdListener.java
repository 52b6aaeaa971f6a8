package com.vungle.ads;

/** Stand-in for the Vungle SDK's native ad listener. */
public interface NativeAdListener extends BaseAdListener {
}
