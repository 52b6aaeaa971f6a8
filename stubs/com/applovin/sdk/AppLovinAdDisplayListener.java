package com.applovin.sdk;

/** Stand-in for the AppLovin banner view's listener. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
