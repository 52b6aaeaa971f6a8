/*
 * Concrete login title bar built on LoginBaseTitle that takes no action when an activity is
 * attached and binds adapters through LoginViewUtils.
 */
package com.common.account.view;

import android.app.Activity;
import android.content.Context;

import app.login2.LoginViewUtils;
import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.LoginBaseTitle;

public class LoginTitleView extends LoginBaseTitle {
    public LoginTitleView(Context context, String vid) {
        super(context, vid);
    }
    /**
     * Empty, so attaching an activity triggers no extra work here.
     */
    @Override
    protected void onActivityAttached(Activity activity) {
    }
    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.bindLoginAdapter(this, loginAdapter);
    }
}
