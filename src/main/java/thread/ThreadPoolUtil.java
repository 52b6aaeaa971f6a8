package thread;

import android.os.Handler;
import android.os.Looper;

import com.common.common.workmanager.TaskManager;

/**
 * The adapters' threads: the SDK's shared pool for background work (bid notices) and the main
 * thread's handler.
 */
public final class ThreadPoolUtil {
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ThreadPoolUtil() {
    }

    public static void runOnThreadPool(Runnable task) {
        TaskManager.getExecutor().execute(task);
    }

    /** Runs the task on the main thread: now when called there, else posted. */
    public static void runOnUIThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }
}
