package app.sdk.bridge;

/**
 * State the bridges share: the app's run level (seconds of use reached).
 */
public class BridgeHelper {
    private static final BridgeHelper instance = new BridgeHelper();
    private int runLevel;

    public static BridgeHelper getInstance() {
        return instance;
    }

    public void setRunLevel(int runLevel) {
        this.runLevel = runLevel;
    }
}
