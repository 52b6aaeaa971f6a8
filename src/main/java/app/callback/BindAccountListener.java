package app.callback;

import callback.LoginCallback;

/**
 * The "account already bound elsewhere" dialog: log in to that account, or the bind went through.
 */
public interface BindAccountListener extends LoginCallback {
    void onBindConfirm();

    void onBindSuccess();
}
