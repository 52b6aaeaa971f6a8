package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games Services v2's sign-in client, answering from {@link PlayGames}' account.
 */
public class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.authenticated));
    }

    /** The sign-in screen: it ends with the error given, else signs the account in. */
    public Task<AuthenticationResult> signIn() {
        if (PlayGames.signInError != null) {
            return Tasks.forException(PlayGames.signInError);
        }
        if (PlayGames.player == null) {
            return Tasks.forException(new ApiException(4, "SIGN_IN_REQUIRED"));
        }
        PlayGames.authenticated = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
