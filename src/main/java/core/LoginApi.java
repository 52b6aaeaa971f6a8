package core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.account.LoginProcessor;
import app.account.LoginRequestImpl;
import callbacks.LoginRequest;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginNetUtils;

import java.util.HashMap;

/**
 * The V3 API's login work, done by LoginProcessor: each call's game callback is wrapped in the
 * SDK's login request, which may show views in direct mode.
 */
public class LoginApi {
    private final LoginProcessor processor = LoginProcessor.getInstance();

    /** The SDK login request that reports to the game's V3 callback. */
    public static callback.LoginRequest request(LoginRequest game) {
        return new LoginRequestImpl(game.isDirectMode()) {
            @Override
            protected void success() {
                game.onLoginSuccess();
                game.flushPendingListeners(true);
            }

            @Override
            protected void failed(String code, String msg) {
                game.onLoginFailed(code, msg);
                game.flushPendingListeners(false);
            }

            @Override
            protected void cancelled(int result) {
                game.onLoginCancelled(result);
                game.flushPendingListeners(false);
            }

            @Override
            protected void offline() {
                game.onLoginFailedOffline();
            }

            @Override
            protected void logout() {
                game.onLogout();
            }

            @Override
            protected void accountCancelled(int result) {
                game.onAccountCancel(result);
            }

            @Override
            protected void closed() {
                game.onEnterGame();
            }
        };
    }

    /** The login page, or a login with the stored account when there is one. */
    public void login(LoginRequest game) {
        processor.loginOnMainPage(request(game));
    }

    /**
     * A visitor binding an account (the callback is marked bound): the login page for the account
     * to bind; else a login with the stored account, or the login page when there is none.
     */
    public void thirdPartyLogin(LoginRequest game) {
        callback.LoginRequest request = request(game);
        if (game.isAccountBound()) {
            request.setCompleted(true);
            processor.startUiLogin(request);
        } else {
            processor.loginOnMainPage(request);
        }
    }

    public void logout(LoginRequest game) {
        processor.logoutAccount(request(game));
    }

    public void exitLogin(LoginRequest game) {
        processor.logoutAccount(request(game));
    }

    public void serverLoginNoUi(String accountType, String openId, String unionPassword, LoginRequest game) {
        processor.loginWithOpenId(accountType, openId, unionPassword, request(game));
    }

    public void serverLoginByType(String loginType, LoginRequest game) {
        processor.loginByType(loginType, request(game));
    }

    /** Login to the account of the given user id with its union password. */
    public void serverLogin(String userId, String unionPassword, LoginRequest game) {
        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.ATM.getLoginType());
        adapter.setGameCallback(request(game));
        HashMap<String, Object> params = new HashMap<>();
        params.put("openId", userId);
        params.put("unionPassword", unionPassword);
        LoginNetUtils.getInstance().unionPasswordLogin(params, adapter.loginServerResultTip);
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        processor.dispatchActivityPreCreated(activity, savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        processor.dispatchActivityResult(requestCode, resultCode, data);
    }
}
