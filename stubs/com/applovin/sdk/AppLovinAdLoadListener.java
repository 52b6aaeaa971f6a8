package com.applovin.sdk;

/** Stand-in for the AppLovin banner view's listener. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
