package online;

import app.config.OnlineConfig;

/**
 * Reads online params from app.config.OnlineConfig.
 */
public class OnlineConfigManager {

    public static String getConfig(String key) {
        return OnlineConfig.getInstance().getValue(key);
    }

    /** The server's time as the config client estimates it. */
    public static long getServerTime() {
        return OnlineConfig.getInstance().getServerTime();
    }
}
