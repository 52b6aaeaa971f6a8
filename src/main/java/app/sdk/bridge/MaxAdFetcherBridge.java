/*
 * A lazily created singleton that keeps the fetcher provider it found at construction and forwards
 * creative-report work to it. Without a provider, extra info and ad registrations are dropped and
 * runnables run at once.
 */
package app.sdk.bridge;

import androidx.annotation.Nullable;

import com.common.route.ads.maxfetcherutil.MaxFetcherUtilProvider;

import java.util.HashMap;

import servicelocator.ServiceLocator;

public class MaxAdFetcherBridge {

    private final MaxFetcherUtilProvider maxFetcherProvider;
    /**
     * volatile together with the second null check inside the lock lets getInstance create only
     * one instance across threads.
     */
    private static volatile MaxAdFetcherBridge instance;

    private MaxAdFetcherBridge() {
        maxFetcherProvider = ServiceLocator.getInstance().getService(MaxFetcherUtilProvider.class);
    }

    public static MaxAdFetcherBridge getInstance() {
        if (instance == null) {
            synchronized (MaxAdFetcherBridge.class) {
                if (instance == null) {
                    instance = new MaxAdFetcherBridge();
                }
            }
        }
        return instance;
    }

    public void runOnCreativeThread(Runnable runnable, long delayMs, int reportType) {
        if (runnable == null) {
            return;
        }
        if (maxFetcherProvider != null) {
            maxFetcherProvider.runOnCreativeReportThread(runnable, delayMs, reportType);
        } else {
            // Without a provider the runnable runs synchronously on the caller's thread, and
            // delayMs and reportType are ignored.
            runnable.run();
        }
    }

    public void putExtraCreativeInfo(HashMap<String, Object> map, String creativeId, int reportType) {
        if (maxFetcherProvider != null) {
            maxFetcherProvider.putExtraCreativeInfo(map, creativeId, reportType);
        }
    }

    public void registerMaxAd(@Nullable Object maxAd) {
        if (maxFetcherProvider != null) {
            maxFetcherProvider.registerMaxAd(maxAd);
        }
    }
}
