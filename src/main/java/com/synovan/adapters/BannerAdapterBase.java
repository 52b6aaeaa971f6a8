package com.synovan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import config.AdPlatConfig2;
import config.PlatConfig;
import listener.AdContext;

/**
 * Base of the banner adapters: the request and show of BidAdBaseAdapter, and the banner's place
 * (rootView, given by the banner core) that the loaded view is added to.
 */
public abstract class BannerAdapterBase extends BidAdBaseAdapter {
    protected ViewGroup rootView;

    public BannerAdapterBase(ViewGroup rootView, Context context, PlatConfig adzConfig, AdPlatConfig2 adPlatConfig, AdContext listener) {
        super(context, adzConfig, adPlatConfig, listener);
        this.rootView = rootView;
    }

    @Override
    public boolean isLoaded() {
        return mState == STATE_SUCCESS;
    }

    @Override
    public void switchRootView(View rootView) {
        this.rootView = (ViewGroup) rootView;
    }

    /** Puts the banner view at the bottom centre of the banner's place, instead of the one shown. */
    protected void addAdView(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addAdView(view, params);
    }

    protected void addAdView(View view, RelativeLayout.LayoutParams params) {
        if (rootView == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        rootView.removeAllViews();
        rootView.addView(view, params);
    }
}
