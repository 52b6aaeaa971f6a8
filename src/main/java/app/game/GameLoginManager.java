/*
 * Entry point for login and user-data calls that come from the game. handleLoginResult builds a
 * new GameLoginCallback for each request, sets its success flag and picks a login route on
 * loginClient, which comes from GameLoginBase. Uploads and downloads go to GameDocProcessor with
 * the shared GameDocCallback. getCurrentUserInfo supplies the user string that GameLoginCallback
 * reports on success. The holder class creates the single instance lazily.
 */
package app.game;

import app.account.LoginRequest;
import app.gamebase.GameLoginBase;
import app.account.AccountProcessor;
import app.account.GameDocProcessor;

import android.text.TextUtils;

import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginUpgradeHelper;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;

/**
 * 登录接口
 */
public class GameLoginManager extends GameLoginBase {
    private static class InstanceHolder {
        private static final GameLoginManager instance = new GameLoginManager();
    }

    public static GameLoginManager getInstance() {
        return GameLoginManager.InstanceHolder.instance;
    }

    /**
     * 获取当前登录用户信息
     */
    public String getCurrentUserInfo() {
        UserInfo userInfo = LoginUpgradeHelper.getInstance().buildUserInfo();
        // When no user info can be built this returns an empty string, and GameLoginCallback then
        // reports a login failure.
        if (userInfo == null) {
            return "";
        }
        return userInfo.toString(UserApp.curApp());
    }

    private void loginBySpecifiedType(int specify, LoginRequest request) {
        log("调用指定登录 specify = " + specify);
        String type = "";

        // Only codes 107, 108 and 111 map to a login type. Any other code leaves type empty, and
        // the request fails at once with result 0.
        if (specify == 107) {
            type = LoginFormat.FB.getLoginType();
        } else if (specify == 108) {
            type = LoginFormat.GOOGLE.getLoginType();
        } else if (specify == 111) {
            type = LoginFormat.GOOGLE_GAME_SERVICE.getLoginType();
        }

        if (TextUtils.isEmpty(type)) {
            log("不支持的登录类型");
            request.onLoginFailed("", "不支持的登录类型");
        } else {
            // Login state 1 from AccountProcessor selects loginByType, and any other state selects
            // loginByTypeLegacy.
            if (AccountProcessor.getInstance().getLoginState() == 1) {
                this.loginClient.loginByType(type, request);
            } else {
                this.loginClient.loginByTypeLegacy(type, request);
            }
        }
    }

    public void handleLoginResult(int mode, String value) {
        LoginRequest request = new GameLoginCallback();
        // A value of exactly "0" overrides mode: the request always logs in with the TU type
        // through the legacy call. For example, mode 1 with value "0" skips the UI login.
        if (TextUtils.equals("0", value)) {
            request.setSuccessFlag(false);
            this.loginClient.loginByTypeLegacy(LoginFormat.TU.getLoginType(), request);
        } else {
            if (mode == 1) {
                // 手动登录
                request.setSuccessFlag(true);
                this.loginClient.loginWithUi(request);
            } else if (mode == 0) {
                // 自动登录
                request.setSuccessFlag(true);
                this.loginClient.loginAutomatically(request);
            } else {
                // 指定登录
                request.setSuccessFlag(false);
                loginBySpecifiedType(mode, request);
            }
        }
    }

    public void uploadUserData(String key, String value, boolean encrypt) {
        log("游戏调用： 上传用户数据 key:" + key + " value:" + value);
        GameDocProcessor.getInstance().uploadGameInfo(key, value, encrypt, GameDocCallback.getInstance());
    }

    public void downloadUserData(String key) {
        log("游戏调用： 下载用户数据 key:" + key);
        GameDocProcessor.getInstance().pullGameInfo(key, GameDocCallback.getInstance());
    }

    private GameLoginManager() {

    }
}
