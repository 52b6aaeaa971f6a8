package callback;

/**
 * Work run on the UI thread (AccountHelper.runOnUi).
 */
public interface UiTask {
    void run();
}
