/*
 * Concrete simple login dialog that inherits everything from LoginBaseDialog and only routes
 * setLoginAdapter to LoginViewUtils with itself as the target.
 */
package com.common.account.view;

import android.content.Context;

import app.login2.LoginViewUtils;
import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.LoginBaseDialog;

public class LoginSimpleView extends LoginBaseDialog {

    public LoginSimpleView(Context context, String vid) {
        super(context, vid);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.bindLoginAdapter(this, loginAdapter);
    }

}
