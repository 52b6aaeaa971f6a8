package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for AppLovin MAX's native ad view: it holds the binder's main view; rendering an ad
 * writes its texts into the bound views, and a click on the view is the ad's click.
 */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        if (binder.mainView.getParent() instanceof ViewGroup) {
            ((ViewGroup) binder.mainView.getParent()).removeView(binder.mainView);
        }
        addView(binder.mainView);
    }

    void bind(String title, String body, Runnable onClick) {
        setText(binder.titleId, title);
        setText(binder.bodyId, body);
        setOnClickListener(view -> onClick.run());
    }

    private void setText(int id, String value) {
        if (id != 0 && findViewById(id) instanceof TextView) {
            ((TextView) findViewById(id)).setText(value);
        }
    }
}
