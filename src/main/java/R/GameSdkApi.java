/*
 * Serves as the game-facing entry point: each public method logs the call, then delegates to the
 * inherited loginApi, AccountProcessor, GameDocProcessor or LoginAdapterManager. Login-related
 * calls build a new GameLoginCallback per request, so results return to the game through
 * GameNotifier. Direct mode is used for login, silentLogin, third-party binding and the user
 * center, and server mode for the serverLogin variants and logout, while exitLogin picks the mode
 * from whether a login view exists. Login state 1 counts as logged in and gates logout, exitLogin,
 * binding and getUserInfo.
 */
package R;

import callbacks.LoginRequest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.AccountProcessor;
import app.account.GameDocProcessor;

import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.utils.LoginUpgradeHelper;
import com.common.account.view.LoginViewHelper;
import com.google.gson.Gson;

import java.util.List;

public class GameSdkApi extends core.BaseGameApi {
    public static GameSdkApi getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void batchUploadUserData(String tag, String keyValueJson) {
        log("游戏调用： 批量上传用户数据 keyValueJson:" + keyValueJson);
        // Unlike the single-key calls, the batch calls pass a tag and no GameDocCallback.
        GameDocProcessor.getInstance().batchUploadGameInfo(tag, keyValueJson);
    }

    public void showUserCenter() {
        log("游戏调用显示用户中心");
        // The user center is gated on the stored account list being non-empty, not on the login
        // state.
        if (AccountProcessor.getInstance().getAccountInfoList().isEmpty()) {
            log("未登录,不显示用户中心");
            return;
        }
        LoginViewHelper.showUserCenter(core.LoginApi.request(new GameLoginCallback(true)));
    }

    public void serverLoginNoUi(String accountType, String appUserId, String password) {
        // The password is masked in the log; only the type and id are written out.
        log("游戏调用无Ui登录： serverLoginAppNoUi type:" + accountType + " openId:" + appUserId + " unionPassword:***");
        LoginRequest callback = new GameLoginCallback(false);
        loginApi.serverLoginNoUi(accountType, appUserId, password, callback);
    }

    public void bindVisitorToThirdParty() {
        log("游客账号绑定三方账号登录");
        LoginRequest callback = new GameLoginCallback(true);
        if (AccountProcessor.getInstance().getLoginState() == 1) {
            LoginDateBean loginDateBean = AccountProcessor.getInstance().getUserInfoBean();
            // Binding is only attempted for a logged-in visitor account, and null user data falls
            // through to the failure path below.
            if (loginDateBean != null && loginDateBean.getUserInfo() != null && loginDateBean.getUserInfo().isVisitorFlag()) {
                // The bound flag is set before thirdPartyLogin is called, so it is already true
                // for that request.
                callback.setAccountBound(true);
                loginApi.thirdPartyLogin(callback);
                return;
            }
        }
        log("游客账号绑定三方账号登录失败，登录状态或登录账号异常");

        // In direct mode this reaches GameNotifier.onLoginFailed with code 2 and an empty error
        // code.
        callback.onLoginFailed("", "登录状态或登录账号异常");

    }

    public void logout() {
        int loginState = AccountProcessor.getInstance().getLoginState();
        log("游戏调用退出登录,当前登录状态: " + loginState);

        if (loginState == 1) {
            // Logout always uses server mode, so the game hears onServerLogout rather than
            // onLogout.
            LoginRequest loginCallback = new GameLoginCallback(false);
            //退出
            loginApi.logout(loginCallback);
        } else {
            log("未登录,不处理注销逻辑");
        }
    }

    public void init(Application application) {
        LoginAdapterManager.getInstance().init(application);
    }

    public void checkFirstLoginUpgrade(Context context) {
        LoginUpgradeHelper.getInstance().checkFirstLoginUpgrade();
    }

    public void onActivityCreate(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        loginApi.onActivityCreate(activity, savedInstanceState);
    }

    public void serverLogin(String userId, String unionPassword) {
        LoginRequest callback = new GameLoginCallback(false);
        loginApi.serverLogin(userId, unionPassword, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginApi.onActivityResult(requestCode, resultCode, data);
    }

    public void batchDownloadUserData(String tag, String keys) {
        log("游戏调用： 批量下载用户数据 keys:" + keys);
        GameDocProcessor.getInstance().batchPullGameInfo(tag, keys);
    }

    public String getSupportedLoginTypes() {
        // The list is serialized with a fresh Gson on each call, giving a JSON array string that
        // is both logged and returned.
        List<LoginSupportItemInfo> appSupportLoginTypeList = LoginAdapterManager.getInstance().getAppSupportLoginType();
        Gson gson = new Gson();
        String registeredAccountTypeListStr = gson.toJson(appSupportLoginTypeList);
        log("游戏获取当前支持的登录类型：" + registeredAccountTypeListStr);
        return registeredAccountTypeListStr;
    }

    public void login() {
        LoginRequest loginCallback = new GameLoginCallback(true);
        loginApi.login(loginCallback);
    }

    public int getLoginState() {
        int loginState = AccountProcessor.getInstance().getLoginState();
        log("游戏调用： 获取登录状态: " + loginState);
        return loginState;
    }

    public void exitLogin() {
        int loginState = AccountProcessor.getInstance().getLoginState();
        log("游戏调用退出登录,当前登录状态: " + loginState);

        if (loginState == 1) {
            // Direct mode is used only when LoginViewHelper reports a view, so the callback picks
            // direct or server notifications to match.
            LoginRequest loginCallback = new GameLoginCallback(LoginViewHelper.hasView());
            //退出
            loginApi.exitLogin(loginCallback);
        } else {
            log("未登录,不处理退出登录逻辑");
        }
    }



    public void clearSession() {
        // Only the stored user info is cleared; loginApi is not called and the game receives no
        // callback.
        AccountProcessor.getInstance().clearUserInfo();
    }

    public void silentLogin() {
        LoginRequest loginCallback = new GameLoginCallback(true);
        loginApi.thirdPartyLogin(loginCallback);
    }

    public void uploadUserData(String key, String value, boolean isPublic) {
        log("游戏调用： 上传用户数据 key:" + key + " value:" + value);
        GameDocProcessor.getInstance().uploadGameInfo(key, value, isPublic, GameDocCallback.getInstance());
    }

    public void downloadUserData(String key) {
        log("游戏调用： 下载用户数据 key:" + key);
        GameDocProcessor.getInstance().pullGameInfo(key, GameDocCallback.getInstance());
    }

    public String getUserInfo() {
        int loginState = AccountProcessor.getInstance().getLoginState();
        log("游戏调用 获取用户信息,当前登录状态：" + loginState);
        if (loginState != 1) {
            // Callers get an empty string, not null, when not logged in.
            return "";
        }
        return AccountProcessor.getInstance().getUserInfoJson();
    }

    public void serverLoginNoUiByType(int type) {
        log("游戏调用无Ui登录： serverLoginAppNoUi type = " + type);
        LoginRequest callback = new GameLoginCallback(false);
        // The numeric type is passed to the login layer as its decimal string, so 3 becomes "3".
        loginApi.serverLoginByType(String.valueOf(type),callback);
    }

    private GameSdkApi() {
    }

    private static class InstanceHolder {
        private static final GameSdkApi INSTANCE = new GameSdkApi();
    }
}
