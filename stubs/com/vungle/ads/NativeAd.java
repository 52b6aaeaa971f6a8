package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Vungle SDK's native ad (see BaseAd): its texts; registered on the app's views,
 * it tells its impression once they are on screen and a click on a clickable view.
 */
public class NativeAd extends BaseAd {
    private final List<View> clickViews = new ArrayList<>();
    private boolean shown;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        setListener(listener);
    }

    /**
     * Fixed texts from the placement id; the SDK returns the loaded ad's own title, body and call
     * to action.
     */
    public String getAdTitle() {
        return "App " + getPlacementId();
    }

    public String getAdBodyText() {
        return "An app to try";
    }

    public String getAdCallToActionText() {
        return "Install";
    }

    /**
     * The SDK puts the ad's media and icon in mediaView and iconImageView; this stub ignores both.
     */
    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconImageView, Collection<View> clickableViews) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(v -> clicked());
                clickViews.add(view);
            }
        }
        if (rootView.isAttachedToWindow()) {
            VungleAds.post(this::tellShown);
        } else {
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    VungleAds.post(NativeAd.this::tellShown);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void tellShown() {
        if (!shown && canPlayAd()) {
            shown = true;
            impression();
        }
    }

    public void unregisterView() {
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews.clear();
    }
}
