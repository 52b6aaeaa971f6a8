package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Bigo Ads SDK's splash ad: shown full screen until the test clicks or ends it;
 * one at a time.
 */
public class SplashAd {
    private static volatile SplashAd showing;
    private final String slotId;
    private final AdBid bid;
    private SplashAdInteractionListener listener;
    private volatile boolean used;

    SplashAd(String slotId, AdBid bid) {
        this.slotId = slotId;
        this.bid = bid;
    }

    public AdBid getBid() {
        return bid;
    }

    public boolean isExpired() {
        return used;
    }

    public void setAdInteractionListener(SplashAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (used || listener == null) {
                return;
            }
            used = true;
            showing = this;
            listener.onAdOpened();
            listener.onAdImpression();
        });
    }

    public void destroy() {
        used = true;
        listener = null;
        if (showing == this) {
            showing = null;
        }
    }

    public static String getShowing() {
        SplashAd ad = showing;
        return ad == null ? null : ad.slotId;
    }

    public static void clickShowing() {
        SplashAd ad = showing;
        if (ad != null && ad.listener != null) {
            ad.listener.onAdClicked();
        }
    }

    /** Ends the splash being shown: it finished or was skipped, then closes. */
    public static void finishShowing(boolean finished) {
        SplashAd ad = showing;
        showing = null;
        if (ad != null && ad.listener != null) {
            SplashAdInteractionListener events = ad.listener;
            if (finished) {
                events.onAdFinished();
            } else {
                events.onAdSkipped();
            }
            events.onAdClosed();
        }
    }
}
