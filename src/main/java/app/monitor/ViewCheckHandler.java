/*
 * Runs a BigImageDetector scan on the given looper for any delivered message; throwables are
 * swallowed so a failed scan cannot break the looper thread.
 */
package app.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ViewCheckHandler extends Handler {

    public final BigImageDetector detector;

    public ViewCheckHandler(BigImageDetector detector, Looper looper) {
        super(looper);
        this.detector = detector;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            BigImageDetector.runCheck(detector);
        } catch (Throwable ignored) {
        }
    }
}
