package onlineconfig;

import app.config.OnlineConfig;

/**
 * Reads online params from app.config.OnlineConfig.
 */
public class OnlineConfigManager {

    public static String getConfig(String key) {
        return OnlineConfig.getInstance().getValue(key);
    }

    /** Whether params have been fetched (or confirmed from the cache) since the start. */
    public static boolean isConfigReady() {
        return OnlineConfig.getInstance().isReady();
    }

    public static void addConfigSuccessListener(ConfigSuccessListener listener) {
        OnlineConfig.getInstance().addConfigSuccessListener(listener);
    }

    public static void removeConfigSuccessListener(ConfigSuccessListener listener) {
        OnlineConfig.getInstance().removeConfigSuccessListener(listener);
    }
}
