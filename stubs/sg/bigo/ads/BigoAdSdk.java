package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Bigo Ads SDK's entry (no ad service is reached): init answers on the main
 * looper; it keeps the app ids it was initialised with.
 */
public final class BigoAdSdk {
    /** Told that the init is done. */
    public interface InitListener {
        void onInitialized();
    }

    public static final List<String> initCalls = new CopyOnWriteArrayList<>();
    private static volatile boolean initialized;

    private BigoAdSdk() {
    }

    public static void reset() {
        initCalls.clear();
        initialized = false;
    }

    public static void initialize(Context context, String appId, InitListener listener) {
        initCalls.add(appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitialized();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
