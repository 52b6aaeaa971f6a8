/*
 * Visitor login that sends the given open id, if there is one, through requestLogin; its type "0"
 * is the default of LOGIN_TYPES.
 */
package com.common.account.adapter;

import android.text.TextUtils;

import com.common.account.bean.LoginIconBean;
import com.common.account.utils.LoginFormat;

import java.util.HashMap;

/**
 * Visitor login: the server makes (or finds) the visitor account of this device.
 */
public class TouristLoginAdapter extends AbstractLoginAdapter {
    @Override
    public LoginFormat getLoginFormat() {
        return LoginFormat.TU;
    }

    @Override
    public LoginIconBean getIconBean() {
        // Having an icon bean is what puts the visitor type on the login page, which lists only
        // types with one.
        return new LoginIconBean("login_icon_tourist", "login_icon_tourist_nobg");
    }

    @Override
    public void login(String firstLoginParams, String secondLoginToken) {
        HashMap<String, Object> params = new HashMap<>();
        // A null or empty firstLoginParams leaves openId out of the request rather than sending an
        // empty value.
        if (!TextUtils.isEmpty(firstLoginParams)) {
            params.put("openId", firstLoginParams);
        }
        requestLogin(params);
    }
}
