package config;

import app.config.OnlineConfig;

/**
 * Reads online params from app.config.OnlineConfig.
 */
public class OnlineConfigManager {

    public static String getConfigValue(String key) {
        return OnlineConfig.getInstance().getValue(key);
    }
}
