package app.callback;

import android.content.Context;

import callback.LoginCallback;

/**
 * The login page: the user picked a login type.
 */
public interface LoginTypeCallback extends LoginCallback {
    void onSelect(Context context, String loginType);
}
