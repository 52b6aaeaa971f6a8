package com.synovan.adapters;

import android.content.Context;
import android.view.ViewGroup;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdSettingsListener;

/**
 * Base of the splash adapters: the request and show of BidAdBaseAdapter, and the splash's place
 * (rootView).
 */
public abstract class BaseSplashAdapter extends BidAdBaseAdapter {
    protected ViewGroup rootView;

    public BaseSplashAdapter(ViewGroup rootView, Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdSettingsListener listener) {
        super(context, adzConfig, adPlatConfig, listener);
        this.rootView = rootView;
    }
}
