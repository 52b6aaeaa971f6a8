package com.moloco.sdk.publisher;

/** Stand-in for the Moloco SDK's banner show listener. */
public interface BannerAdShowListener extends AdShowListener {
}
