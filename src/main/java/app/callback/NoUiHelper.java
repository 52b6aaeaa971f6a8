package app.callback;

import callback.LoginCallback;

/**
 * What a view's listener does when the view cannot be shown (no UI): the dialog's positive answer
 * where it has one, else it is closed.
 */
public final class NoUiHelper {
    private NoUiHelper() {
    }

    public static void dispatchNoUi(LoginCallback callback) {
        if (callback instanceof DialogListener) {
            ((DialogListener) callback).onOk();
        } else if (callback instanceof ConfirmListener) {
            ((ConfirmListener) callback).onConfirm();
        } else if (callback instanceof BindAccountListener) {
            ((BindAccountListener) callback).onBindConfirm();
        } else {
            callback.onDisMiss();
        }
    }
}
