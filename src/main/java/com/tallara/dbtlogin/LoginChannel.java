package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;

/**
 * One sign-in service (Google, Facebook) run inside DBTLoginActivity; it ends the login through
 * the LoginCallback it is given.
 */
public interface LoginChannel {
    void login(Activity activity, String gateway, String payWay, LoginCallback loginCallback);

    void logout(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
