package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's login result, under the name the code calls it by: WswF() is
 * its access token.
 */
public class pMuEo {
    private final AccessToken token;

    pMuEo(AccessToken token) {
        this.token = token;
    }

    public AccessToken WswF() {
        return token;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + token.getUserId() + "}";
    }
}
