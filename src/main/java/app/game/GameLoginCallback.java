/*
 * Receives login outcomes from the account layer and reports them to the game through GameBridge.
 * On success it reads the user string from GameLoginManager and reports 1 with that string, or 0
 * when the string is empty. Cancel, failure and disconnect each map to their own GameBridge call.
 * Most LoginRequest state methods delegate to LoginRequestUtil, passing this object.
 */
package app.game;

import app.account.LoginRequest;
import app.account.LoginRequestUtil;
import app.account.LoginStateListener;

import android.text.TextUtils;

import com.common.account.utils.AccountHelper;
import com.common.game.GameBridge;

/**
 * 登录回调
 */
public class GameLoginCallback implements LoginRequest {
    /**
     * Set through setSuccessFlag before a login starts: GameLoginManager sets it true for manual
     * and automatic logins, and false for the "0" value path and for specified-type logins.
     * onDisconnect reads it.
     */
    private boolean loginSuccessFlag;

    private void notifyLoginResult(int result, String userInfo) {
        GameBridge.notifyLoginResult(result, userInfo);
    }

    @Override
    public LoginRequest setAutoLogin(boolean autoLogin) {
        return LoginRequestUtil.setAutoLogin(this, autoLogin);
    }

    @Override
    public void setLoginEnabled(boolean enable) {
        LoginRequestUtil.setLoginEnabled(this, enable);
    }

    @Override
    public boolean isLoginInProgress() {
        return LoginRequestUtil.isLoginInProgress(this);
    }

    @Override
    public void onLogout() {
        LoginRequestUtil.onLogout(this);
    }

    @Override
    public void setLoginStateListener(LoginStateListener stateListener) {
        LoginRequestUtil.setLoginStateListener(this, stateListener);
    }

    @Override
    public void onLoginSuccess() {
        // 获取当前用户信息
        String userInfo = GameLoginManager.getInstance().getCurrentUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            logCallback("通知游戏登录成功:" + userInfo);
            notifyLoginResult(1, userInfo);
        } else {
            logCallback("通知游戏登录失败:userInfo = null");
            notifyLoginResult(0, "userInfo is null");
        }
    }

    @Override
    public boolean isSuccessFlag() {
        return loginSuccessFlag;
    }

    @Override
    public void onLoginError(int errorCode) {
        LoginRequestUtil.onLoginError(this, errorCode);
    }

    protected void logCallback(String logText) {
        AccountHelper.log("V1GameCallBack ---" + logText);
    }

    @Override
    public void onDisconnect() {
        logCallback("通知游戏登录失败掉线");
        // A true flag sends the retry notice and a false flag sends the plain disconnect notice.
        if (loginSuccessFlag) {
            GameBridge.notifyDisconnectRetry();
        } else {
            GameBridge.notifyDisconnect();
        }
    }

    @Override
    public void onLoginCancel(int err) {
        logCallback("通知游戏取消登录");
        // The cancel code err is passed on as the result code itself, not mapped to 0 or 1.
        notifyLoginResult(err, "取消登录");
    }

    @Override
    public void onLoginRequest() {
        LoginRequestUtil.onLoginRequest(this);
    }

    @Override
    public void onLoginFailed(String error, String msg) {
        logCallback("通知游戏登录失败, code:" + error + " msg:" + msg);
        // The error string is only logged. The game receives result 0, with msg as the
        // message.
        notifyLoginResult(0, msg);
    }

    @Override
    public GameLoginCallback setSuccessFlag(boolean success) {
        loginSuccessFlag = success;
        return this;
    }
}
