package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's entry point. There is no sign-in screen here: how it ends is what a
 * test gives, the account the user picks ({@link #setAccount}) or an error ({@link #setError}); a
 * screen left without a result (no data) is the user's cancel.
 */
public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static volatile GoogleSignInAccount account;
    private static volatile ApiException error;

    private GoogleSignIn() {
    }

    /** The account the sign-in screen returns (null: the device has none). */
    public static void setAccount(GoogleSignInAccount picked) {
        account = picked;
        error = null;
    }

    /** The error the sign-in screen ends with; null for none. */
    public static void setError(ApiException e) {
        error = e;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The sign-in screen's answer, from the result data it came back with. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(12501, "Sign in cancelled"));
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        if (account == null) {
            return Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED"));
        }
        return Tasks.forResult(account);
    }
}
