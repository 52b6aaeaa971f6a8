package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager. The login opens the login screen for a result; there is no
 * Facebook app here, so how it ends is what a test gives: the user's account ({@link #setAccount})
 * or an error ({@link #setError}); a screen closed without a result is the user's cancel.
 */
public class LoginManager {
    static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private static volatile String account;
    private static volatile FacebookException error;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The user id of the account the login screen signs in (null: none on the device). */
    public static void setAccount(String userId) {
        account = userId;
        error = null;
    }

    /** The error the login screen ends with; null for none. */
    public static void setError(FacebookException e) {
        error = e;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, (requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (error != null) {
                callback.onError(error);
            } else if (account == null) {
                callback.onError(new FacebookException("no account"));
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(account)));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").putExtra("permissions", String.join(",", permissions)), REQUEST_CODE);
    }

    /** No session is kept here: nothing to end. */
    public void logOut() {
    }
}
