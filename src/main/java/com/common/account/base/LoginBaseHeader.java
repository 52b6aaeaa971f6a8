package com.common.account.base;

import android.content.Context;

/**
 * The popup that shows the login's state (the text it is shown with): OK closes it and tells the
 * listener.
 */
public class LoginBaseHeader extends LoginBaseDialog {
    public LoginBaseHeader(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected String getMessageName() {
        return "jh_login_state";
    }

    @Override
    protected void onOk() {
        finish();
        onDismissed();
    }
}
