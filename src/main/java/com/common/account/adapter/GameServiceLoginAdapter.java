package com.common.account.adapter;

import com.common.account.bean.LoginIconBean;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginFormat;
import com.common.route.other.GameServiceSignInCallback;
import com.common.route.other.GoogleGameServiceProvider;

import servicelocator.ServiceLocator;

/**
 * Login with the Google game service: its player goes to the account server as this type's
 * account. The service's cancel (1005) is a cancelled login, its other codes a failed one.
 */
public class GameServiceLoginAdapter extends AbstractLoginAdapter {
    @Override
    public LoginFormat getLoginFormat() {
        return LoginFormat.GOOGLE_GAME_SERVICE;
    }

    @Override
    public LoginIconBean getIconBean() {
        return new LoginIconBean("login_icon_google_game_service", "login_icon_google_game_service_nobg");
    }

    @Override
    public void login(String firstLoginParams, String secondLoginToken) {
        GoogleGameServiceProvider service = ServiceLocator.getInstance().getService(GoogleGameServiceProvider.class);
        service.init(AccountHelper.getTopActivity());
        service.signIn(new GameServiceSignInCallback() {
            @Override
            public void onSignInSuccess(String userInfo) {
                requestLogin(userInfo);
            }

            @Override
            public void onSignInFailed(int code, String msg) {
                if (code == 1005) {
                    loginCancelled();
                } else {
                    loginServerResultTip.onFail(msg, String.valueOf(code));
                }
            }
        });
    }
}
