/*
 * Pairs a fetched ConfigData with its fetch time in milliseconds, so that callers can test whether
 * the entry is still fresh.
 */
package app.ads.config;

public class CachedConfig {
    private final ConfigData config;
    private final long timestamp;

    public CachedConfig(ConfigData config, long timestamp) {
        this.config = config;
        this.timestamp = timestamp;
    }

    public boolean isExpired() {
        // The entry expires only once more than 300000 ms have passed, so at exactly 300000 ms it
        // still counts as fresh.
        return System.currentTimeMillis() - timestamp > 300000; // 5 minutes
    }

    public ConfigData getConfig() {
        return config;
    }
}
