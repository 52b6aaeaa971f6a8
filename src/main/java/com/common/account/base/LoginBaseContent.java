package com.common.account.base;

import android.content.Context;

import app.callback.ConfirmListener;

/**
 * The popup that asks to log out: OK confirms (the listener closes it when the logout is through).
 */
public class LoginBaseContent extends LoginBaseDialog {
    public LoginBaseContent(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected String getMessageName() {
        return "jh_logout_confirm";
    }

    @Override
    protected boolean hasCancel() {
        return true;
    }

    @Override
    protected void onOk() {
        if (getListener() instanceof ConfirmListener) {
            ((ConfirmListener) getListener()).onConfirm();
        }
    }
}
