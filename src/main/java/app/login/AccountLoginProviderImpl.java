/*
 * Implements the account login route interface by handing each call to another class, and holds no
 * fields of its own. The GameSdkApi singleton takes most calls: login, logout, session, user data
 * upload and download, and activity lifecycle. GameLoginManager takes login results, the "1_5"
 * data calls and one branch of user info, and GameLoginController takes the account change. Three
 * calls go to LoginProviderDefaults with this instance passed in. Each method makes one call and
 * returns that call's value unchanged.
 */
package app.login;

import R.GameSdkApi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.game.GameLoginManager;
import app.game.login.GameLoginController;
import app.route.LoginProviderDefaults;

import com.common.route.account.AccountLoginProvider;

public class AccountLoginProviderImpl implements AccountLoginProvider {
    @Override
    public void doAccountLoginOff() {
        GameSdkApi.getInstance().logout();
    }

    @Override
    public void forceLogin() {
        // Passes this provider in, so the shared default logic can call back into the overrides
        // here.
        LoginProviderDefaults.forceLogin(this);
    }

    @Override
    public void init(Application application) {
        GameSdkApi.getInstance().init(application);
    }

    @Override
    public void initInGameFirstSceneLoadEnd(Context context) {
        GameSdkApi.getInstance().checkFirstLoginUpgrade(context);
    }

    @Override
    public void loginComStatic(int loginStateCode, String adjustEvent) {
        GameLoginManager.getInstance().handleLoginResult(loginStateCode, adjustEvent);
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // savedInstanceState is null on a fresh activity start and is forwarded as is.
        GameSdkApi.getInstance().onActivityCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the SDK unfiltered; matching requestCode is left to the SDK.
        GameSdkApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void removeInterruptView() {
        LoginProviderDefaults.removeInterruptView(this);
    }

    @Override
    public void serverChangeLoginAccount() {
        // Unlike serverLoginApp, which calls GameSdkApi.login directly, changing account goes
        // through GameLoginController.
        GameLoginController.getInstance().login();
    }

    @Override
    public void serverClearUserData() {
        // Same clearSession call as serverLoginClearInfoStatic, so both route methods behave the
        // same.
        GameSdkApi.getInstance().clearSession();
    }

    @Override
    public void serverLoginApp() {
        GameSdkApi.getInstance().login();
    }

    @Override
    public void serverLoginAppOtherType(int loginType) {
        GameSdkApi.getInstance().serverLoginNoUiByType(loginType);
    }

    @Override
    public void serverLoginClearInfoStatic() {
        GameSdkApi.getInstance().clearSession();
    }

    @Override
    public void serverLoginExit() {
        GameSdkApi.getInstance().exitLogin();
    }

    @Override
    public void serverLoginGetData(String key) {
        GameSdkApi.getInstance().downloadUserData(key);
    }

    @Override
    public void serverLoginGetData1_5(String key) {
        // The 1_5 variant reads through GameLoginManager instead of the SDK;
        // serverLoginUploadData1_5 pairs with it on upload.
        GameLoginManager.getInstance().downloadUserData(key);
    }

    @Override
    public void serverLoginGetDataBatch(String tag, String keys) {
        GameSdkApi.getInstance().batchDownloadUserData(tag, keys);
    }

    @Override
    public void serverLoginGetUnionCode(String userId, String unionPassword) {
        GameSdkApi.getInstance().serverLogin(userId, unionPassword);
    }

    @Override
    public String serverLoginGetUserInfo(boolean isAccountId) {
        // true returns the SDK's user info, false returns GameLoginManager's current user info,
        // and either string is passed back untouched.
        return isAccountId ? GameSdkApi.getInstance().getUserInfo() : GameLoginManager.getInstance().getCurrentUserInfo();
    }

    @Override
    public void serverLoginShowUserCenter() {
        GameSdkApi.getInstance().showUserCenter();
    }

    @Override
    public int serverLoginState() {
        // The SDK's integer state is returned raw, with no mapping to other codes.
        return GameSdkApi.getInstance().getLoginState();
    }

    @Override
    public String serverLoginSupportItemInfo() {
        return GameSdkApi.getInstance().getSupportedLoginTypes();
    }

    @Override
    public void serverLoginThirdSDK() {
        LoginProviderDefaults.serverLoginThirdSDK(this);
    }

    @Override
    public void serverLoginUploadData(String key, String value, boolean isSave) {
        GameSdkApi.getInstance().uploadUserData(key, value, isSave);
    }

    @Override
    public void serverLoginUploadData1_5(String key, String value, boolean isSave) {
        GameLoginManager.getInstance().uploadUserData(key, value, isSave);
    }

    @Override
    public void serverLoginUploadDataBatch(String tag, String keyValueJson) {
        GameSdkApi.getInstance().batchUploadUserData(tag, keyValueJson);
    }

    @Override
    public void serverNoUiLoginApp(String accountType, String appUserId, String password) {
        GameSdkApi.getInstance().serverLoginNoUi(accountType, appUserId, password);
    }

    @Override
    public void serverSwitchAccount() {
        // Switching account is done as a silent SDK login, with no UI call made here.
        GameSdkApi.getInstance().silentLogin();
    }

    @Override
    public void serverTouristBindThridLogin() {
        GameSdkApi.getInstance().bindVisitorToThirdParty();
    }
}
