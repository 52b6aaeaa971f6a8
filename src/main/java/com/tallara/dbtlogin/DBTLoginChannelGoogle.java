/*
 * Runs Google sign-in for the login activity with the default sign-in options and reports the
 * account as UserInfo JSON. login saves the callback and opens the Google sign-in screen for a
 * result tagged with RC_SIGN_IN. The host must pass its activity result to onActivityResult, which
 * skips other request codes. It fills name, photo address, type and id from the returned account
 * and reports "success", or reports "fail" with the ApiException message.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.common.common.login.UserInfo;

@Keep
public class DBTLoginChannelGoogle implements LoginChannel {
    /**
     * Set by login and used by onActivityResult, so a result that arrives before login has run has
     * no callback to use.
     */
    private LoginCallback callback;
    @Override
    public void login(Activity activity, String gateway, String payWay, LoginCallback loginCallback) {
        DBTLogger.logInfo("login");
        if(loginCallback == null) {
            DBTLogger.logInfo("接受google接口的回调为空");
            return ;
        }
        callback = loginCallback;
        // DEFAULT_SIGN_IN with nothing added asks for the user id and basic profile; email and
        // tokens are not requested.
        GoogleSignInOptions googleOption = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, googleOption);
        Intent signInIntent = signInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout(Activity activity) {
        // Only logs; the sign-in client isn't kept, so there is no session here to sign out.
        DBTLogger.logInfo("logout");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.logInfo("onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Results for other request codes pass through untouched.
        if(requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails, including when the user
                // cancels, so a cancel is reported as "fail".
                GoogleSignInAccount account = task.getResult(ApiException.class);
                UserInfo userInfo = new UserInfo();
                userInfo.nickName = account.getDisplayName();
                Uri iconUri = account.getPhotoUrl();
                if(iconUri != null) {
                    userInfo.icon = iconUri.toString();
                }
                userInfo.type = UserInfo.UserType.GOOGLE;
                // openId and userId both take the Google account id; unionId is left unset.
                userInfo.openId = account.getId();
                userInfo.userId = account.getId();
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(userInfo);
                callback.doFinish("success",json);
            } catch (ApiException e) {
                String errMsg = e.getMessage();
                // An exception without a message gets a generic fallback text, so doFinish never
                // receives a null or empty message.
                if(errMsg == null || errMsg.isEmpty()) {
                    errMsg = "There was an issue with sign in.  Please try again later.";
                }
                callback.doFinish("fail",errMsg);
            }
        }
    }

    /**
     * Tags the sign-in request so that onActivityResult can tell its result apart from others.
     */
    private static final int RC_SIGN_IN = 9001;
}
