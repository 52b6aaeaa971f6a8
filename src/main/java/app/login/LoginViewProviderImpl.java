/*
 * Runs the account UI screens: login type selection, phone and email login pages, user center,
 * logout, account cancellation, and the offsite and bind conflict dialogs. Public callbacks mostly
 * post work to the UI thread through AccountHelper.runOnUi. A private method then shows a tagged
 * view through the shared ViewManager, with a listener that opens the next screen. One
 * LoginRequest travels through each flow. Its loading listener is replaced per screen, so the next
 * result the request reports closes that screen's views. Tags are plain strings matched between
 * showView and finishViews/hideViews.
 */
package app.login;

import app.callback.BindAccountListener;
import app.callback.ConfirmListener;
import app.callback.DialogListener;
import callback.LoginCallback;
import callback.LoginRequest;
import app.callback.LoginTypeCallback;
import app.callback.NoUiHelper;
import callback.SecurityActionListener;

import android.content.Context;

import app.account.AccountProcessor;
import app.account.LoginProcessor;
import app.login2.LoginView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginEventReporter;
import com.common.account.utils.LoginFormat;
import com.common.account.view.LoginViewCallback;
import com.common.account.view.ViewManager;

import codec.XorDecoder;

public class LoginViewProviderImpl implements LoginViewCallback {
    /**
     * Singletons are fetched once per provider, and every flow in this class shares them.
     */
    final ViewManager viewManager = ViewManager.getInstance();
    final LoginProcessor loginController = LoginProcessor.getInstance();

    /**
     * The OK button retries login on the main page with the same request, so the original
     * callbacks receive the retry's result; dismiss only logs.
     */
    private void showOffsiteLoginDialog(final LoginRequest request) {
        // 顯示異地登入彈框
        viewManager.showView("login_offsite_tag", "", new DialogListener() {
            @Override
            public void onOk() {
                logDebug("");

                loginController.loginOnMainPage(request);
            }

            @Override
            public void onDisMiss() {
                logDebug("");
            }

            @Override
            public void onNoUiMiss() {
                // this is the anonymous listener, not the provider, so NoUiHelper gets the
                // dialog's own callbacks.
                NoUiHelper.dispatchNoUi(this);
            }
        });
    }

    final void logDebug(String text) {
        // text is appended with no separator, which is why callers start messages with a space; an
        // empty string logs only the class name.
        AccountHelper.log("LoginViewProviderImpl" + text);
    }

    private void setLoginStatus(String text, LoginCallback callback) {
        viewManager.showView("login_status_tag", text, callback);
    }

    final void showEmailLoginPage(LoginRequest request) {
        logDebug(" 显示邮箱登录页面");

        // showViewWithText returns the page's LoginView, which then receives an adapter for the
        // matching login type.
        LoginView view = viewManager.showViewWithText("email_login_tag", "0");

        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.EMAIL.getLoginType());
        // Binding the request to the adapter routes that page's login outcome back to the request.
        adapter.setGameCallback(request);

        view.setLoginAdapter(adapter);
    }


    final void showExitDialog(LoginRequest request) {
        logDebug(" 显示退出弹框");
        // The dialog is built inside the posted task, so it is created on the UI thread.
        AccountHelper.runOnUi(() -> showLogoutDialog(request));
    }

    private void showBindExistAccountDialog(final LoginRequest request) {
        viewManager.showView("bind_fail_exist_account", "", new BindAccountListener() {

            @Override
            public void onBindConfirm() {
                // Confirming shows the loading view and cancels the login in progress through the
                // processor.
                showLoading(true);
                loginController.cancelLogin();
            }

            @Override
            public void onBindSuccess() {
                // Marks the request completed before going back to selection; dismiss goes back
                // without marking it.
                request.setCompleted(true);
                showLoginSelect(request);
            }

            @Override
            public void onDisMiss() {
                showLoginSelect(request);
            }

            @Override
            public void onNoUiMiss() {
                NoUiHelper.dispatchNoUi(this);
            }

        });
    }

    private void showLoginSelectView(LoginRequest request) {
        request.setLoading(true);
        // A later successful result on this request closes both the selector and the login loading
        // view.
        request.setLoadingListener(this::dismissLoadingViews);

        // 显示选择登录页面
        viewManager.showView("loading_main_tag", null, new LoginTypeCallback() {
            @Override
            public void onDisMiss() {
                // 关闭选择登录回调
                logDebug("");
                viewManager.finishViews("loading_main_tag");
                LoginEventReporter.reportEvent(XorDecoder.xorDecode(new byte[]{}, new byte[]{}));
                // Closing the selector reports -1 to the request as its login result.
                request.onLoginResult(-1);
            }

            @Override
            public void onNoUiMiss() {
                NoUiHelper.dispatchNoUi(this);
            }

            @Override
            public void onSelect(Context context, String loginType) {
                logDebug("" + loginType);

                // The constant is compared against loginType, so a null type falls through to
                // loginDefault. For example, PHONE's type opens the phone page, and any unknown
                // string goes to loginDefault.
                if (LoginFormat.PHONE.getLoginType().equals(loginType)) {
                    // 进入手机号登录
                    showPhoneLoginPage(request);
                } else if (LoginFormat.EMAIL.getLoginType().equals(loginType)) {
                    // 进入邮箱登录
                    showEmailLoginPage(request);
                } else {
                    // 其他登录方式
                    LoginProcessor.getInstance().loginDefault(loginType, request);
                }
            }

        });

        logDebug("");
        // This runs right after the selector is shown, not when a type is chosen.
        LoginEventReporter.reportEvent(XorDecoder.xorDecode(new byte[]{}, new byte[]{}));
    }

    private void showLogoutDialog(LoginRequest request) {
        // 確認退出彈窗
        viewManager.showView("login_out_tag", "", new ConfirmListener() {
            // Loading is always hidden; only a successful logout closes both the confirm dialog
            // and the user center.
            private void onResult(boolean ok) {
                showLoading(false);
                if (ok) {
                    viewManager.finishViews("login_out_tag", "user_security_tag");
                }
            }

            @Override
            public void onDisMiss() {
                logDebug("onCancel");

                // 退出关闭，直接显示用户中心
                showUserCenter(request);
            }

            @Override
            public void onNoUiMiss() {
                NoUiHelper.dispatchNoUi(this);
            }

            @Override
            public void onConfirm() {

                logDebug("onConfirm");
                showLoading(true);
                // Replaces refreshUserSecurity, set when the user center opened, so the logout
                // result runs onResult instead.
                request.setLoadingListener(this::onResult);
                loginController.logoutAccount(request);
            }
        });
    }

    private void refreshUserSecurity(boolean ok) {
        if (ok) {
            logDebug(" 更新用户中心数据");
            // The user center is hidden rather than finished, unlike the logout and cancellation
            // paths.
            viewManager.hideViews("user_security_tag");
        }
    }

    /**
     * 关闭loading View,Login界面
     */
    private void dismissLoadingViews(boolean ok) {
        if (ok) {
            // On false both views stay open.
            viewManager.finishViews("loading_main_tag", "loading_login_tag");
        }
    }

    private void removeViews(String[] tags) {
        viewManager.finishViews(tags);
    }

    private void onCancellationLoading(boolean ok) {
        // ok is ignored; any result just hides the loading view.
        showLoading(false);
    }

    private void removeViewTags(String... tags) {
        // The tag array is captured and finished later on the UI thread.
        AccountHelper.runOnUi(() -> removeViews(tags));
    }

    final void showPhoneLoginPage(LoginRequest request) {
        logDebug(" 显示手机号登录页面");

        LoginView view = viewManager.showViewWithText("phone_login_tag", "0");

        AbstractLoginAdapter abstractLoginAdapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.PHONE.getLoginType());
        abstractLoginAdapter.setGameCallback(request);

        view.setLoginAdapter(abstractLoginAdapter);
    }

    final void showCancellationPage(LoginRequest request) {
        logDebug(" 显示注销页面");

        // This interim listener only hides loading. onConfirm swaps in onCancellationResult before
        // the unregister call.
        request.setLoadingListener(this::onCancellationLoading);
        // 注销确认弹框
        viewManager.showView("Cancellation_out_tag", "", new ConfirmListener() {
            private void onCancellationResult(boolean ok) {
                showLoading(false);
                if (ok) {
                    // 注销流程结束,注销界面关闭,确认注销界面关闭,用户中心关闭
                    viewManager.finishViews("Cancellation_Check_tag", "Cancellation_out_tag", "user_security_tag");
                    viewManager.showEmptyView("cancellation_success_tag");
                }
            }

            @Override
            public void onDisMiss() {
                logDebug(" 用户取消注销");

                // 隐藏当前弹框
                viewManager.finishViews("Cancellation_out_tag");

                // 返回显示用户中心页面
                showUserCenter(request);
            }

            @Override
            public void onNoUiMiss() {
                NoUiHelper.dispatchNoUi(this);
            }

            @Override
            public void onConfirm() {
                logDebug(" 用户确认注销");

                showLoading(true);
                request.setLoadingListener(this::onCancellationResult);
                loginController.unregisterAccount(request);
            }
        });
    }

    private void setLoadingVisible(boolean nShow) {
        if (nShow) {
            // The loading view is shown with no listener; hiding also closes the login status
            // view.
            viewManager.showView("loading_login_tag", "", null);
        } else {
            viewManager.finishViews("loading_login_tag", "login_status_tag");
        }
    }

    private void showUserCenterView(final LoginRequest request) {
        // While this screen is open, a successful result on the request hides the user center.
        request.setLoadingListener(this::refreshUserSecurity);

        viewManager.showView("user_security_tag", "", new SecurityActionListener() {

            @Override
            public void onExitLogin() {
                logDebug(" 点击退出登录");
                // 显示退出登录界面
                showExitDialog(request);
            }

            @Override
            public void onCancelAccount() {
                logDebug(" 点击注销页面");
                // 显示注销页面
                showCancellationPage(request);
            }

            @Override
            public void onSecurityOk() {
                // The request is marked completed first, so selection continues on a finished
                // security step.
                request.setCompleted(true);
                // 显示登录方式选择
                showLoginSelect(request);
            }

            @Override
            public void onDisMiss() {
                logDebug(" 关闭用户中心");
                // Closing the user center cancels the whole request instead of reporting a result.
                request.cancel();
            }

            @Override
            public void onNoUiMiss() {
                NoUiHelper.dispatchNoUi(this);
            }
        });
    }

    @Override
    public void showLogoutConfirm() {
        // 关闭邮箱，登录loading
        removeViewTags("email_login_tag", "loading_login_tag", "login_status_tag");
    }

    @Override
    public void showLoginSelect(LoginRequest request) {
        // 显示选择登录页面
        AccountHelper.runOnUi(() -> showLoginSelectView(request));
    }

    @Override
    public void showUserCenter(final LoginRequest request) {
        // 用户登录状态
        if (AccountProcessor.getInstance().getLoginState() == 1) {
            // Only state 1 shows the view; any other value, such as 0, just logs and returns.
            AccountHelper.runOnUi(() -> showUserCenterView(request));
        } else {
            logDebug(" 显示用户中心，用户未登录！");
        }
    }

    @Override
    public void dismissView() {
        // 關閉手機號，loading,登录状态
        removeViewTags("phone_login_tag", "loading_login_tag", "login_status_tag");
    }

    @Override
    public void showLoginDialog(LoginRequest request) {
        logDebug(" 显示绑定账号已存在弹框");

        // 关闭用户中心
        viewManager.finishViews("user_security_tag");
        AccountHelper.runOnUi(() -> showBindExistAccountDialog(request));
    }

    @Override
    public void showOfflineDialog(LoginRequest request) {
        logDebug(" 显示Token过期弹框");
        AccountHelper.runOnUi(() -> showOffsiteLoginDialog(request));
    }

    @Override
    public void showLoading(boolean nShow) {
        AccountHelper.runOnUi(() -> setLoadingVisible(nShow));
    }

    @Override
    public void showLoginState(String type, LoginCallback callback) {
        AccountHelper.runOnUi(() -> setLoginStatus(type, callback));
    }

    @Override
    public void closeLoginView() {
        // 關閉所有loading，登錄狀態
        removeViewTags("loading_main_tag", "loading_login_tag", "login_status_tag");
    }
}
