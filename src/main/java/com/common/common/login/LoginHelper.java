package com.common.common.login;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.tallara.dbtlogin.DBTLoginActivity;
import com.tallara.dbtlogin.DBTLogger;
import com.tallara.dbtlogin.LoginCallback;

/**
 * Starts a channel login: DBTLoginActivity runs the channel of the login name and its result goes
 * to the callback.
 */
public class LoginHelper {
    public static final String EXTRA_LOGIN = "com.tallara.dbtlogin.DBTLoginActivity.LOGIN";

    public static void login(Activity activity, String loginType, LoginCallback callback) {
        DBTLogger.loginType = loginType;
        DBTLogger.getInstance().setListener(callback);
        Intent intent = new Intent(activity, DBTLoginActivity.class);
        intent.putExtra(EXTRA_LOGIN, new Gson().toJson(new LoginParams(loginType, "")));
        activity.startActivity(intent);
    }

    /** What the login screen is given (its LOGIN extra, JSON). */
    public static class LoginParams {
        private String gateway;
        private String payWay;

        public LoginParams(String gateway, String payWay) {
            this.gateway = gateway;
            this.payWay = payWay;
        }

        public String getGateway() {
            return gateway;
        }

        public String getPayWay() {
            return payWay;
        }
    }
}
