package com.common.account.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.account.AccountProcessor;
import app.callback2.BooleanCallback;
import callback.LoginCallbackV3;
import callback.LoginRequest;

import com.common.account.bean.LoginIconBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginEventReporter;
import com.common.account.utils.LoginFormat;
import com.common.account.view.LoginViewHelper;
import com.common.common.login.UserInfo;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * One way to log in (a LoginFormat): it sends its login to the account server and hands the
 * answer to the account store and the login request. Third-party ways get their account first
 * (from the sign-in SDK, with the activity callbacks) and then call requestLogin.
 */
public abstract class AbstractLoginAdapter {
    private LoginRequest gameCallback;
    private BooleanCallback loginDoneCallback;

    /** Takes the server's answer to this adapter's login (also to a repeated one, cancelLogin). */
    public final LoginCallbackV3 loginServerResultTip = new LoginCallbackV3() {
        @Override
        public void onSuccess(LoginResultBean bean) {
            log("登录成功");
            LoginViewHelper.setLoading(needUI(), false);
            AccountProcessor.getInstance().updateUserInfo(bean);
            LoginEventReporter.reportLoginSuccess(getLoginFormat().getLoginName(), bean);
            done(true);
            gameCallback.onLoginResult(1);
        }

        @Override
        public void onFail(String msg, String code) {
            log("登录失败 code:" + code + " msg:" + msg);
            LoginViewHelper.setLoading(needUI(), false);
            LoginEventReporter.reportLoginError(getLoginFormat().getLoginName(), msg);
            done(false);
            gameCallback.onFail(code, msg);
        }

        @Override
        public void offLine() {
            LoginViewHelper.setLoading(needUI(), false);
            done(false);
        }
    };

    public abstract LoginFormat getLoginFormat();

    /**
     * Logs in.
     *
     * @param firstLoginParams the account's open id, if the caller has one
     * @param secondLoginToken the SDK token or the account's password, if the caller has one
     */
    public abstract void login(String firstLoginParams, String secondLoginToken);

    /** The icons of the login page and the user center; null: not shown there. */
    public LoginIconBean getIconBean() {
        return null;
    }

    public void getVerifyCode(String account) {
    }

    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void doActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setGameCallback(LoginRequest gameCallback) {
        this.gameCallback = gameCallback;
    }

    public LoginRequest getGameCallback() {
        return gameCallback;
    }

    public void setLoginDoneCallback(BooleanCallback loginDoneCallback) {
        this.loginDoneCallback = loginDoneCallback;
    }

    /** Sends the login with this adapter's type and the given fields. */
    protected void requestLogin(HashMap<String, Object> params) {
        params.put("type", getLoginFormat().getType());
        params.put("subType", getLoginFormat().getSubType());
        LoginViewHelper.setLoading(needUI(), true);
        com.common.account.utils.LoginNetUtils.getInstance().login(params, loginServerResultTip);
    }

    /** Sends the account a sign-in service gave (UserInfo JSON) as this type's account. */
    protected void requestLogin(String userInfoJson) {
        UserInfo user = new Gson().fromJson(userInfoJson, UserInfo.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("openId", user.openId);
        params.put("unionId", user.unionId);
        params.put("name", user.nickName);
        params.put("icon", user.icon);
        requestLogin(params);
    }

    /** The user cancelled the sign-in: no login. */
    protected void loginCancelled() {
        log("登录取消");
        done(false);
        gameCallback.onLoginResult(0);
    }

    private boolean needUI() {
        return gameCallback != null && gameCallback.needUI();
    }

    private void done(boolean success) {
        if (loginDoneCallback != null) {
            loginDoneCallback.onResult(success);
        }
    }

    protected void log(String msg) {
        AccountHelper.log(getClass().getSimpleName() + " ---" + msg);
    }
}
