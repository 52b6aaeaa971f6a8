package com.applovin.adview;

import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin banner view (no ad service is reached): loadNextAd answers on the
 * main looper as the test set for the ad unit in AppLovinSdk (received, or failed with the
 * answer's code); a click on the view tells the click listener.
 */
public class AppLovinAdView extends FrameLayout {
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAd ad;
    private boolean paused;

    /**
     * Takes no Context and uses the one AppLovinSdk.getInstance last stored, unlike the real view,
     * whose constructors take a Context.
     */
    public AppLovinAdView(AppLovinAdSize size, String zoneId) {
        super(AppLovinSdk.context());
        this.zoneId = zoneId;
        setOnClickListener(view -> {
            if (ad != null && clickListener != null) {
                clickListener.adClicked(ad);
            }
        });
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void loadNextAd() {
        AppLovinSdk.Answer answer = AppLovinSdk.answer(zoneId);
        AppLovinSdk.post(() -> {
            AppLovinAdLoadListener listener = loadListener;
            if (listener == null || answer.kind == AppLovinSdk.Answer.NONE) {
                return;
            }
            if (!AppLovinSdk.initialized()) {
                listener.failedToReceiveAd(-1);
            } else if (answer.kind == AppLovinSdk.Answer.FILL) {
                ad = () -> zoneId;
                listener.adReceived(ad);
            } else {
                listener.failedToReceiveAd(answer.kind);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        loadListener = null;
        clickListener = null;
        displayListener = null;
        ad = null;
    }
}
