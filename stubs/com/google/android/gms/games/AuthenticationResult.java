package com.google.android.gms.games;

/**
 * Stand-in for Play Games Services v2's AuthenticationResult.
 */
public class AuthenticationResult {
    private final boolean authenticated;

    public AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
