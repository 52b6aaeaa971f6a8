package onlineconfig;

/**
 * Told when an online config fetch ends with a result: app.config.OnlineConfig's listener under
 * the name its callers here implement.
 */
public interface ConfigSuccessListener extends listener.ConfigSuccessListener {
    void onConfigSuccess();

    @Override
    default void onConfigResult() {
        onConfigSuccess();
    }
}
