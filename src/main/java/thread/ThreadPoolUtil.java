package thread;

import android.os.Handler;
import android.os.Looper;

/**
 * The ad code's main-thread helpers: a handler on the main looper, and running a task there (at
 * once when already on the main thread).
 */
public final class ThreadPoolUtil {
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ThreadPoolUtil() {
    }

    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
