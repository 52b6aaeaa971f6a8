/*
 * Login button view that keeps the behaviour of SecurityAccountView but supplies a blue title
 * colour and two named round background shapes for its buttons, and binds the login adapter
 * through LoginViewUtils.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;

import app.login2.LoginViewUtils;
import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.SecurityAccountView;

public class LoginButtonView extends SecurityAccountView {

    public LoginButtonView(Context context, String vid) {
        super(context, vid);
    }

    @Override
    protected int getTitleColor() {
        return Color.parseColor("#2787F5");
    }

    @Override
    protected String getZxBtnBgName() {
        // Drawable names are returned as strings for the base class to resolve.
        return "login_shape_round_bg_gray";
    }

    @Override
    protected String getLogoutBtnBgName() {
        return "login_shape_round_bg_blue";
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.bindLoginAdapter(this, loginAdapter);
    }

}
