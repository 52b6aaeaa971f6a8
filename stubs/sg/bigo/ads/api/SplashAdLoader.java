package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sg.bigo.ads.BigoAdSdk;

/**
 * Stand-in for the Bigo Ads SDK's splash loader: a slot fills by default, with a bid when a test
 * set the slot's price (a thousand times the eCPM); a test sets no fill for a slot.
 */
public class SplashAdLoader {
    private static final Map<String, Double> prices = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> noFill = new ConcurrentHashMap<>();
    private final AdLoadListener<SplashAd> listener;

    SplashAdLoader(AdLoadListener<SplashAd> listener) {
        this.listener = listener;
    }

    public static void reset() {
        prices.clear();
        noFill.clear();
        AdBid.notices.clear();
    }

    public static void setPrice(String slotId, double price) {
        prices.put(slotId, price);
    }

    public static void setNoFill(String slotId) {
        noFill.put(slotId, true);
    }

    public void loadAd(SplashAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!BigoAdSdk.isInitialized()) {
                listener.onError(new AdError(1000, "sdk not initialized"));
            } else if (noFill.containsKey(request.slotId)) {
                listener.onError(new AdError(AdError.ERROR_CODE_NO_FILL, "no fill"));
            } else {
                Double price = prices.get(request.slotId);
                listener.onAdLoaded(new SplashAd(request.slotId, price == null ? null : new AdBid(request.slotId, price)));
            }
        });
    }

    /** Builds the loader. */
    public static class Builder {
        private AdLoadListener<SplashAd> listener;

        public Builder withAdLoadListener(AdLoadListener<SplashAd> listener) {
            this.listener = listener;
            return this;
        }

        public SplashAdLoader build() {
            return new SplashAdLoader(listener);
        }
    }
}
