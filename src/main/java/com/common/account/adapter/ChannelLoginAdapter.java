package com.common.account.adapter;

import com.common.account.bean.LoginIconBean;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginFormat;
import com.common.common.login.LoginHelper;

/**
 * Login with a sign-in service that has a channel on the channel login screen (Google, Facebook):
 * the screen signs the user in and its account goes to the account server as this type's account
 * (with a visitor's token, the server binds it to the visitor).
 */
public class ChannelLoginAdapter extends AbstractLoginAdapter {
    private final LoginFormat format;

    public ChannelLoginAdapter(LoginFormat format) {
        this.format = format;
    }

    @Override
    public LoginFormat getLoginFormat() {
        return format;
    }

    @Override
    public LoginIconBean getIconBean() {
        return new LoginIconBean("login_icon_" + format.getLoginName(), "login_icon_" + format.getLoginName() + "_nobg");
    }

    @Override
    public void login(String firstLoginParams, String secondLoginToken) {
        LoginHelper.login(AccountHelper.getTopActivity(), format.getLoginName(), (result, msg) -> {
            log("channel login " + result + " " + msg);
            if ("success".equals(result)) {
                requestLogin(msg);
            } else if ("cancel".equals(result)) {
                loginCancelled();
            } else {
                loginServerResultTip.onFail(msg, result);
            }
        });
    }
}
