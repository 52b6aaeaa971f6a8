package ui;

import android.os.Looper;

/**
 * Dialogs need a looper on the thread that makes them: prepare() gives the calling thread one
 * where it has none.
 */
public class DialogHelper {

    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
