package com.fyber.inneractive.sdk.external;

import android.app.Activity;

/** Stand-in for the Fyber SDK's full-screen controller: shows its spot's ad, one at a time. */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListenerWithImpressionData events;
    private InneractiveFullScreenAdRewardedListener rewarded;
    private InneractiveFullscreenVideoContentController content;

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData events) {
        this.events = events;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener rewarded) {
        this.rewarded = rewarded;
    }

    public void addContentController(InneractiveFullscreenVideoContentController content) {
        this.content = content;
    }

    /**
     * The activity is ignored and no screen opens, unlike the Fyber SDK. The impression comes at
     * once, and the ad ends only through InneractiveAdManager.finishShowing.
     */
    public void show(Activity activity) {
        InneractiveAdManager.main.post(() -> {
            if (!spot.isReady() || InneractiveAdManager.showing != null) {
                events.onAdEnteredErrorState(spot, new AdDisplayError("not ready"));
                return;
            }
            spot.used();
            InneractiveAdManager.showing = this;
            events.onAdImpression(spot, new ImpressionData("crid-" + spot.spotId));
        });
    }

    void clicked() {
        events.onAdClicked(spot);
    }

    void finished(boolean watched) {
        if (watched) {
            if (content != null && content.listener != null) {
                content.listener.onCompleted();
            }
            if (rewarded != null) {
                rewarded.onAdRewarded(spot);
            }
        }
        events.onAdDismissed(spot);
    }
}
