package app.sdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.StatFs;

import com.common.common.R;
import com.common.common.UserApp;
import com.common.common.utils.LogUtil;
import com.common.route.storagespace.ICheckStorageSpaceCallback;

/**
 * Warns the player when the device's internal storage is nearly full; the callback runs once the
 * warning is closed, or at once when there is room (or the space can't be read).
 */
public class StorageSpaceChecker {
    /** Below this much free internal storage the player is warned. */
    static final long MIN_FREE_BYTES = 200L * 1024 * 1024;

    public static void check(final ICheckStorageSpaceCallback callback) {
        final Activity activity = UserApp.curApp() == null ? null : UserApp.curApp().getMainAct();
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long free = stat.getAvailableBytes();
        LogUtil.log("StorageSpaceChecker", "free bytes: " + free + " of " + stat.getTotalBytes());
        if (activity == null || activity.isFinishing() || stat.getTotalBytes() == 0 || free >= MIN_FREE_BYTES) {
            callback.onWindowClosed();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.storage_space_title)
                        .setMessage(R.string.storage_space_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(dialog -> callback.onWindowClosed())
                        .show();
            }
        });
    }
}
