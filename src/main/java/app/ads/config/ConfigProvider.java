/*
 * Serves configs per ad unit id from a process-wide singleton cache and fetches over the network
 * on a miss or an expiry. A fresh entry returns at once. Otherwise up to three fetches run, and a
 * stale entry is the fallback before null.
 */
package app.ads.config;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class ConfigProvider {
    private static final ConfigProvider instance = new ConfigProvider();
    private final ConcurrentHashMap<String, CachedConfig> cache = new ConcurrentHashMap<>();
    /**
     * These are the waits before the second and third attempts, read at index attempt minus one.
     */
    private static final long[] retryDelays = {1000, 2000};

    public static ConfigProvider getInstance() {
        return instance;
    }

    /**
     * Blocks the calling thread: the worst case is two sleeps totalling 3000 ms plus three
     * fetches, each with 5000 ms connect and read timeouts.
     */
    public ConfigData getConfig(String adUnitId, Context context) {
        // There is no per-key locking, so concurrent misses for one id each fetch, and the later
        // put replaces the earlier entry.
        CachedConfig cached = cache.get(adUnitId);
        if (cached != null && !cached.isExpired()) {
            android.util.Log.d("MediationBridge-ConfigProvider", "Cache HIT for adunit: " + adUnitId);
            return cached.getConfig();
        }
        for (int attempt = 0; attempt < 3; attempt++) {
            if (attempt > 0) {
                android.util.Log.d("MediationBridge-ConfigProvider", "Retry attempt " + attempt + " for adunit: " + adUnitId);
                try {
                    Thread.sleep(retryDelays[attempt - 1]);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops retrying, then falls through to the
                    // stale entry or null.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            ConfigResponse response = NetworkClient.fetchConfig(adUnitId, context);
            // Any other outcome, including an error response or success without data, counts as a
            // failed attempt.
            if ("success".equals(response.getStatus()) && response.getData() != null) {
                cache.put(adUnitId, new CachedConfig(response.getData(), System.currentTimeMillis()));
                android.util.Log.d("MediationBridge-ConfigProvider", "network get response success for adunit: " + adUnitId);
                return response.getData();
            }
        }
        if (cached != null) {
            android.util.Log.d("MediationBridge-ConfigProvider", "Using expired cache for adunit: " + adUnitId);
            return cached.getConfig();
        }
        android.util.Log.d("MediationBridge-ConfigProvider", "Failed to get config for adunit: " + adUnitId);
        return null;
    }
}
