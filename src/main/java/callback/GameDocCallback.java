package callback;

/**
 * Result of a user-data upload or pull, by key (GameDocProcessor).
 */
public interface GameDocCallback {
    void onUploadSuccess(String key);

    void onUploadFail(String key);

    void onPullSuccess(String key, String value);

    void onPullFail(String key);
}
