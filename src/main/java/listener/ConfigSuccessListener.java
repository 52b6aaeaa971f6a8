package listener;

/**
 * Told when an online config fetch ends with a result (fetched or cached).
 */
public interface ConfigSuccessListener {
    void onConfigResult();
}
