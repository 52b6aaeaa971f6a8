package com.common.account.view;

import callback.LoginCallback;
import callback.LoginRequest;
import v3.LoginViewContract;

/**
 * 登录的View层的展示接口
 */
public interface LoginViewCallback extends LoginViewContract {
    /**
     * 展示用户中心UI
     * @param request 登录请求
     */
    void showUserCenter(LoginRequest request);

    /**
     * Shows the login method selection. LoginViewHelper fails the request instead when no view is
     * registered.
     */
    void showLoginSelect(LoginRequest request);

    /**
     * Closes the login view, with no effect on other login UI.
     */
    void closeLoginView();

    /**
     *    上报token失效的View
     */
    void showOfflineDialog(LoginRequest loginRequest);



    /**
     * 等待框的UI是否展示。
     *
     * @param nShow true 展示等待框View
     *              false 隐藏等待框View
     */
    void showLoading(boolean nShow);



    /**
     * 登录流程中
     * 进行展示
     *
     * @param type 展示类型
     */
    void showLoginState(String type,LoginCallback loginCallback);



    /**
     * 登出流程中
     * 进行展示和操作
     */
    void showLogoutConfirm();

    /**
     * 关闭登录相关的UI
     */
    void dismissView();


    /**
     * 展示登录界面
     */
    void showLoginDialog(LoginRequest loginRequest);
}
