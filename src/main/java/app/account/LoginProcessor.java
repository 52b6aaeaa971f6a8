/*
 * Runs login, logout and account cancellation for the game. A login picks an AbstractLoginAdapter
 * from LoginAdapterManager by login type, gives it the game's LoginRequest and a done callback,
 * and runs its login on the UI thread. A loggingIn flag drops overlapping logins until the adapter
 * reports done or logout resets it, and a one-second interval guards the UI login entry. When
 * AccountProcessor already holds a token, loginWithOpenId and loginOnMainPage reroute to the ATM
 * login type with that token. Logout and cancel go through LoginNetUtils and clear stored account
 * data on success. currentAdapter keeps the last adapter so activity results, offline handling and
 * cancel can reach it.
 */
package app.account;

import callback.LoginCallbackV3;
import callback.LoginRequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import codec.XorDecoder;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginEventReporter;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginNetUtils;
import com.common.account.view.LoginViewHelper;

import java.util.List;

/**
 * 登录逻辑处理类
 **/
public class LoginProcessor {

    /**
     * Set true in startLogin and cleared only by onLoginDone and logout, so an adapter that never
     * reports done blocks every later startLogin.
     */
    private boolean                loggingIn        = false;//防止重复登录
    /**
     * Updated only when a check passes, so repeated calls within the second do not extend the
     * window.
     */
    private long                   lastLoginTime    = 0;//防止登录太频繁
    /**
     * Assigned only when a login starts and not cleared afterwards, not even by logout.
     */
    private AbstractLoginAdapter   currentAdapter;// 当前登录的登录方式适配器
    private final AccountProcessor accountProcessor = AccountProcessor.getInstance();

    private LoginProcessor() {
    }

    private static class InstanceHolder {
        private static final LoginProcessor instance = new LoginProcessor();
    }

    public static LoginProcessor getInstance() {
        return LoginProcessor.InstanceHolder.instance;
    }

    /**
     * 开启登录流程
     *
     * @param loginType        登录类型
     * @param firstLoginParams 首次登录请求接口上传的id
     * @param secondLoginToken 登录成功接口返回的登录token
     * @param request          游戏回调接口
     */
    private void startLogin(String loginType, String firstLoginParams, String secondLoginToken,
                            LoginRequest request) {
        // A call during a running login is dropped with no callback to the request.
        if (loggingIn) {
            logLoginInfo("正在登录中，本次登录请求取消");
            return;
        }
        AbstractLoginAdapter loginAdapter = findAdapter(loginType);
        logLoginInfo(loginType + " login adapter:" + loginAdapter);
        if (loginAdapter != null) {
            // Set before posting to the UI thread, so a second call arriving before doLogin runs
            // is dropped too.
            loggingIn = true;
            currentAdapter = loginAdapter;
            loginAdapter.setGameCallback(request);
            // The done value is ignored; success and failure both unlock new logins.
            loginAdapter.setLoginDoneCallback((done) -> onLoginDone(done));
            AccountHelper.runOnUi(() -> {
                doLogin(loginAdapter, firstLoginParams, secondLoginToken);
            });

        } else {
            // An unknown type is only logged; the request gets no callback and loggingIn stays
            // false.
            logLoginInfo("不支持的登录类型：" + loginType);
        }
    }

    private void onLoginDone(boolean done) {
        loggingIn = false;
    }

    /**
     * 记录登录时间间隔
     * 1. 避免多入口重复登录
     */
    private boolean checkLoginInterval() {
        // Example: last at 10000 ms, now 10600 gives 600 and is rejected, with lastLoginTime kept
        // at 10000; at 11200 the difference is 1200, so the call passes and 11200 is stored.
        long diffTime = System.currentTimeMillis() - lastLoginTime;
        if (diffTime < 1000) {
            logLoginInfo("doLogin diffTime 小于1秒，不发起登录:" + diffTime);
            return false;
        }
        lastLoginTime = System.currentTimeMillis();
        return true;
    }

    // 查找相应的适配器
    private AbstractLoginAdapter findAdapter(String loginType) {
        return LoginAdapterManager.getInstance().getAdapter(loginType);
    }

    // 执行登录
    private static void doLogin(AbstractLoginAdapter loginAdapter, String firstLoginParams,
                                String secondLoginToken) {
        loginAdapter.login(firstLoginParams, secondLoginToken);
    }

    // 打开选择登录的UI
    private void loginIfAllowed(LoginRequest request) {
        // Only this UI path is rate-limited; the other login paths rely on loggingIn.
        if (!checkLoginInterval()) return;
        LoginViewHelper.showLoginSelect(request);
    }

    private List<AbstractLoginAdapter> getAllAdapters() {
        return LoginAdapterManager.getInstance().getAllAdapter();
    }

    private void logLoginInfo(String msg) {
        AccountHelper.log("LoginProcessor ---" + msg);
    }

    /**
     * 发起有UI
     *
     * @param request uikit游戏回调接口
     */
    public void startUiLogin(LoginRequest request) {
        loginIfAllowed(request);
    }

    public void logout() {
        // Reset first so a new login can start after logout even if the adapter never reported
        // done.
        loggingIn = false;
        accountProcessor.clearUserInfo();//清空数据
        // Account data is already cleared at this point, even when no adapter exists.
        if (currentAdapter == null) {
            logLoginInfo(" 登录adapter不存在, 不处理离线问题失败");
            return;
        }
        // The game callback of the last adapter is told the user is offline, and an offline dialog
        // is shown for it.
        currentAdapter.getGameCallback().onOffline();
        LoginViewHelper.showOfflineDialog(currentAdapter.getGameCallback());

        //埋点上报
        LoginEventReporter.reportEvent(XorDecoder.xorDecode(new byte[]{}, new byte[]{}));
    }

    public void loginByType(String loginType, LoginRequest request) {
        // Routed through loginWithOpenId so that a stored token switches the login to the ATM
        // type.
        loginWithOpenId(loginType, "", "", request);
    }

    public void loginWithParams(String loginType, String firstLoginParams, String secondLoginToken,
                                LoginRequest request) {
        // Unlike loginByType, no token check is made; the given type and parameters are used as
        // they are.
        startLogin(loginType, firstLoginParams, secondLoginToken, request);
    }

    /**
     * 账号注销
     *
     * @param request 游戏回调接口
     */
    public void unregisterAccount(LoginRequest request) {
        logLoginInfo(" 发起注销请求");
        // Success clears account data before the request hears of it; failure and offline leave
        // the data in place.
        LoginNetUtils.getInstance().cancelAccount(new LoginCallbackV3() {

            @Override
            public void onSuccess(LoginResultBean bean) {
                logLoginInfo(" 注销请求成功");
                accountProcessor.clearUserInfo();// 清空登陆数据
                // The cancel result is reported before the logout result.
                request.onCancelAccountResult(1);//账号注销请求结果: 成功
                request.onLogoutResult(true);//执行登出操作
            }

            @Override
            public void onFail(String msg, String code) {
                logLoginInfo("" + code + " msg : " + msg);
                request.onCancelAccountResult(0);//账号注销请求结果: 失败
                request.onLogoutResult(false);//不执行登出操作
                // 结果提示显示在toast上
                AccountHelper.getInstance().showToastOnUi(AccountHelper.getInstance().getStringByName(""));
            }

            @Override
            public void offLine() {
                logLoginInfo("");
                request.onCancelAccountResult(0);// 账号注销请求结果: 失败
                request.onLogoutResult(false);//不执行登出操作
            }
        });
    }

    /**
     * 退出登录
     *
     * @param request 游戏回调接口
     */
    public void logoutAccount(LoginRequest request) {
        logLoginInfo(" 发起登出请求");
        LoginNetUtils.getInstance().logout(new LoginCallbackV3() {

            @Override
            public void onSuccess(LoginResultBean bean) {
                logLoginInfo("");
                // Cleared before the request is told, so its handlers see the logged-out state.
                accountProcessor.clearUserInfo();//删除登录信息缓存
                request.onLogoutResult(true);//执行登出操作
                request.onLogoutSuccess();//登出成功
                //埋点上报
                LoginEventReporter.reportEvent(XorDecoder.xorDecode(new byte[]{}, new byte[]{}));
            }

            @Override
            public void onFail(String msg, String code) {
                logLoginInfo("");
                request.onLogoutResult(false);// 不执行登出操作
                // 登出请求结果的文字提示 显示在toast上
                AccountHelper.getInstance().showToastOnUi(AccountHelper.getInstance().getStringByName(""));

                //埋点上报
                LoginEventReporter.reportEvent(XorDecoder.xorDecode(new byte[]{}, new byte[]{}));
            }

            @Override
            public void offLine() {
                logLoginInfo("");
                request.onLogoutResult(false);//不执行登出操作
            }
        });
    }

    /**
     * 发起获取登录验证码请求
     *
     * @param loginType 登录方式
     * @param mobile    手机号码
     * @param request   游戏回调接口
     */
    public void requestVerifyCode(String loginType, String mobile, LoginRequest request) {
        // Only attaches the request; neither currentAdapter nor loggingIn changes.
        AbstractLoginAdapter adapter = findAdapter(loginType);
        if (adapter != null) {
            adapter.setGameCallback(request);
            adapter.getVerifyCode(mobile);
        } else {
            logLoginInfo("不支持的登录类型：" + loginType);
        }
    }

    /**
     * 手动取消登录
     */
    public void cancelLogin() {
        if (currentAdapter == null) {
            logLoginInfo(" 登录adapter不存在，直接登录取消");
            return;
        }
        // loggingIn is not reset here; the adapter's done callback has to do that.
        LoginNetUtils.getInstance().reLogin(currentAdapter.loginServerResultTip);
    }

    /**
     * 默认登录接口(无UI)
     *
     * @param loginType 登录方式
     * @param request   游戏回调接口
     */
    public void loginDefault(String loginType, LoginRequest request) {
        // Same as loginWithParams with empty parameters, so a stored token does not reroute to
        // ATM.
        loginWithParams(loginType, "", "", request);
    }

    /**
     * 主页面登录入口
     * 已有token时会自动调用登录接口
     * 没有token时会弹出uikit登录平台选择界面
     *
     * @param request uikit游戏回调接口
     */
    public void loginOnMainPage(LoginRequest request) {
        logLoginInfo("调用有UI登录主页面");
        // Example: a stored token "t" leads to loginWithParams with the ATM type, "" and "t"; with
        // no token the selection UI opens, subject to the one-second check.
        String token = accountProcessor.getToken();
        if (TextUtils.isEmpty(token))
            startUiLogin(request);
        else
            //已有登录token，可直接发起登录接口
            loginWithParams(LoginFormat.ATM.getLoginType(), "", token, request);
    }

    public void dispatchActivityPreCreated(@NonNull Activity activity,
                                           @Nullable Bundle savedInstanceState) {
        // Forwards the callback to every registered adapter; a null list does nothing.
        List<AbstractLoginAdapter> allAdapter = getAllAdapters();
        if (allAdapter == null) return;
        for (AbstractLoginAdapter adapter : allAdapter) {
            adapter.onActivityPreCreated(activity, savedInstanceState);
        }
    }

    /**
     * 特殊登录接口（内部接口）
     *
     * @param loginType        登录方式
     * @param firstLoginParams 用户的openId
     * @param secondLoginToken 用户的UID token
     * @param request          游戏回调接口
     */
    public void loginWithOpenId(String loginType, String firstLoginParams, String secondLoginToken,
                                LoginRequest request) {
        logLoginInfo("" + loginType + " openId:" + firstLoginParams + " unionPassword:"
                + (TextUtils.isEmpty(secondLoginToken) ? "" : "***") +
                " needUI:" + request.needUI());
        // With a stored token, that token replaces the caller's secondLoginToken and the type
        // becomes ATM, while firstLoginParams is kept.
        String token = accountProcessor.getToken();
        // 用户未登陆则通过登陆接口登陆，否则用已有token走登陆接口
        if (TextUtils.isEmpty(token))
            startLogin(loginType, firstLoginParams, secondLoginToken, request);
        else
            startLogin(LoginFormat.ATM.getLoginType(), firstLoginParams, token, request);
    }

    /**
     * 界面回调
     *
     * @param requestCode 界面返回code标识
     * @param resultCode  界返回成功或失败标识
     * @param data        界返回数据
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the adapter of the last started login receives activity results.
        if (currentAdapter != null)
            currentAdapter.doActivityResult(requestCode, resultCode, data);
    }
}
