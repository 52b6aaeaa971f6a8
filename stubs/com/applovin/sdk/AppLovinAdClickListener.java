package com.applovin.sdk;

/** Stand-in for the AppLovin banner view's listener. */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
