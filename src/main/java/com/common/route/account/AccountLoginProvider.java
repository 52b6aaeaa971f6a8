/*
 * Declares the account login service. It covers hooks for the application and activity lifecycle
 * and the first scene's load, plus login, switch, bind, logout, exit and clear actions. It also
 * declares queries for login state, user info and supported items, and reading and uploading keyed
 * user data, one key at a time or in batches.
 */
package com.common.route.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface AccountLoginProvider {
    void init(Application application);
    void onActivityPreCreated(Activity activity, Bundle savedInstanceState);
    void initInGameFirstSceneLoadEnd(Context context);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void forceLogin();
    void removeInterruptView();
    void loginComStatic(int loginStateCode, String adjustEvent);
    void doAccountLoginOff();
    void serverLoginApp();
    /**
     * Login without UI takes the account type, app user id and password as arguments.
     */
    void serverNoUiLoginApp(String accountType, String appUserId, String password);
    void serverLoginAppOtherType(int loginType);
    void serverSwitchAccount();
    void serverChangeLoginAccount();
    void serverTouristBindThridLogin();
    void serverLoginThirdSDK();
    void serverLoginShowUserCenter();
    void serverLoginExit();
    void serverLoginClearInfoStatic();
    void serverClearUserData();
    int serverLoginState();
    String serverLoginGetUserInfo(boolean isAccountId);
    String serverLoginSupportItemInfo();
    void serverLoginGetUnionCode(String userId, String unionPassword);
    /**
     * Returns nothing, so whatever is read cannot come back from this call itself.
     */
    void serverLoginGetData(String key);
    void serverLoginGetData1_5(String key);
    void serverLoginGetDataBatch(String tag, String keys);
    void serverLoginUploadData(String key, String value, boolean isSave);
    void serverLoginUploadData1_5(String key, String value, boolean isSave);
    void serverLoginUploadDataBatch(String tag, String keyValueJson);
}
