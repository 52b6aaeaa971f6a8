package app.callback;

import callback.LoginCallback;

/**
 * The offsite (token expired) dialog's OK.
 */
public interface DialogListener extends LoginCallback {
    void onOk();
}
