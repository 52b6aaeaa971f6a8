package app.callback;

import callback.LoginCallback;

/**
 * A confirm dialog (logout, cancel account): confirmed.
 */
public interface ConfirmListener extends LoginCallback {
    void onConfirm();
}
