package com.common.account.base;

import android.content.Context;

import app.callback.BindAccountListener;

/**
 * The popup that tells the account to bind is another user's already: OK logs in to that account.
 */
public class LoginBaseFooter extends LoginBaseDialog {
    public LoginBaseFooter(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected String getMessageName() {
        return "jh_bind_exist";
    }

    @Override
    protected boolean hasCancel() {
        return true;
    }

    @Override
    protected void onOk() {
        finish();
        if (getListener() instanceof BindAccountListener) {
            ((BindAccountListener) getListener()).onBindConfirm();
        }
    }
}
