package io.bidmachine.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.bidmachine.AdListener;
import io.bidmachine.AdRequest;
import io.bidmachine.BidMachine;
import io.bidmachine.utils.BMError;

/**
 * Stand-in for the BidMachine SDK: a banner view that loads the ad its request won (a plain "Ad"
 * label), records its impression once on screen and tells a tap as a click.
 */
public class BannerView extends FrameLayout {
    private AdListener<BannerView> listener;
    private boolean loaded;
    private boolean impressed;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public void setListener(AdListener<BannerView> listener) {
        this.listener = listener;
    }

    public void load(AdRequest<?> request) {
        BidMachine.post(() -> {
            if (listener == null) {
                return;
            }
            if (request.isDestroyed() || request.getAuctionResult() == null) {
                listener.onAdLoadFailed(this, new BMError(BMError.INTERNAL, "request has no won auction"));
            } else if (BidMachine.loadFails(request.getPlacementConfig().getPlacementId())) {
                listener.onAdLoadFailed(this, new BMError(BMError.NO_FILL, "no fill"));
            } else {
                // In this stub a load that succeeds shows only a plain purple "Ad" label and no ad
                // service is reached, unlike the BidMachine SDK, which renders the creative its
                // request won.
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(Color.rgb(94, 53, 177));
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                loaded = true;
                listener.onAdLoaded(this);
                impressionIfShown();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BidMachine.post(this::impressionIfShown);
    }

    private void impressionIfShown() {
        if (loaded && !impressed && isAttachedToWindow() && listener != null) {
            impressed = true;
            listener.onAdImpression(this);
        }
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
