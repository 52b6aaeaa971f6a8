package com.synovan.adapters;

import android.content.Context;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdEventListener2;

/**
 * Base of the interstitial adapters: the request and show of BidAdBaseAdapter, told to the
 * interstitial core.
 */
public abstract class BaseInterstitialAdapter extends BidAdBaseAdapter {

    public BaseInterstitialAdapter(Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdEventListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }
}
