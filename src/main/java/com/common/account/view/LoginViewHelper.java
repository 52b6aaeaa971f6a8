/*
 * Static facade through which the login flow reaches its UI. The LoginViewCallback is looked up in
 * ServiceLocator on each hasView call until one is found, and is then cached. Each entry point
 * checks hasView first, and without a view it falls back in its own way: it logs, cancels the
 * login, reports onFail, calls onNoUiMiss, or does nothing.
 */
package com.common.account.view;

import callback.LoginCallback;
import callback.LoginRequest;
import app.account.LoginProcessor;
import com.common.account.utils.AccountHelper;
import servicelocator.ServiceLocator;

/**
 * 登录View层帮助类，向外提供View的对外接口
 */
public class LoginViewHelper {
    /**
     * Stays null while no implementation is registered, so ensureView retries the lookup on later
     * calls.
     */
    private static LoginViewCallback loginView;

    /**
     * 上报token失效UI展示
     * @param loginRequest 登录请求
     */
    public static void showOfflineDialog(LoginRequest loginRequest) {
        // Needs both a UI-enabled request and a registered view. Otherwise only a warning is
        // logged.
        if (loginRequest.needUI()) {
            if (hasView()) {
                loginView.showOfflineDialog(loginRequest);
                return;
            }
        }
        logWarning("Token失败，无UI下不显示离线弹框");
    }

    /**
     * 登录流程中展示等待框
     *
     * @param showUi 是否带UI
     * @param isShow 是不是展示
     */
    public static void setLoading(boolean showUi, boolean isShow) {
        if (showUi) {
            if (hasView()) {
                loginView.showLoading(isShow);
            }
        }
    }

    /**
     * When there is no UI or no view, a non-null callback is told through onNoUiMiss, and a null
     * callback is skipped.
     */
    public static void updateLoginState(boolean showUi, String type,LoginCallback loginCallback){
        if (showUi && hasView()) {
            loginView.showLoginState(type,loginCallback);
        } else if (loginCallback != null) {
            loginCallback.onNoUiMiss();
        }
    }

    public static boolean hasView() {
        ensureView();
        return loginView != null;
    }

    /**
     * 直接登录
     */
    public static void loginDirect(LoginRequest loginRequest) {
        // Without a view the pending login is cancelled through LoginProcessor.
        if (hasView()) {
            loginView.showLoginDialog(loginRequest);
        } else {
            logWarning("账号已存在,无UI,调用直接登录");
            LoginProcessor.getInstance().cancelLogin();
        }
    }


    private static void logWarning(String string) {
        AccountHelper.log("LoginViewHelper ---" + string);
    }

    private static void ensureView() {
        if (loginView == null) {
            loginView = ServiceLocator.getInstance().getService(LoginViewCallback.class);
        }
    }

    /**
     * 展示用户中心的界面
     *
     * @param loginRequest 登录请求
     */
    public static void showUserCenter(LoginRequest loginRequest) {
        if (hasView()) {
            loginView.showUserCenter(loginRequest);
        } else {
            // Fails the request with an empty code and a message saying the user center needs a
            // UI.
            loginRequest.onFail("", "用户中心 不支持无UI调用");
        }
    }

    /**
     * 展示登录选择界面
     *
     * @param loginRequest 登录请求
     */
    public static void showLoginSelect(LoginRequest loginRequest) {
        if (hasView()) {
            loginView.showLoginSelect(loginRequest);
        } else {
            // Same fallback as showUserCenter, with a message for the login selection screen.
            loginRequest.onFail("", "登录选择 不支持无UI调用");
        }
    }

    /**
     * 关闭登录界面
     */
    public static void closeLoginView() {
        if (hasView()) {
            loginView.closeLoginView();
        }
    }

    /**
     * 展示登出确认界面
     */
    public static void showLogoutConfirm() {
        if (hasView()) {
            loginView.showLogoutConfirm();
        }
    }

    /**
     * 关闭所有登录相关界面
     */
    public static void dismissView() {
        if (hasView()) {
            loginView.dismissView();
        }
    }

}
