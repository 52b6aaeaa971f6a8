package com.common.account.base;

import android.app.Activity;
import android.content.Context;

import app.callback.DialogListener;

import com.common.account.utils.AccountHelper;

/**
 * The popup that tells the login has expired (the account logged in elsewhere): OK closes it and
 * lets the user log in again.
 */
public abstract class LoginBaseTitle extends LoginBaseDialog {
    public LoginBaseTitle(Context context, String tag) {
        super(context, tag);
    }

    /** Called when the popup is shown, with the activity it is shown on. */
    protected abstract void onActivityAttached(Activity activity);

    @Override
    protected String getMessageName() {
        return "jh_offsite";
    }

    @Override
    protected void onOk() {
        finish();
        if (getListener() instanceof DialogListener) {
            ((DialogListener) getListener()).onOk();
        }
    }

    @Override
    public void show(String text) {
        super.show(text);
        Activity activity = AccountHelper.getTopActivity();
        if (activity != null) {
            onActivityAttached(activity);
        }
    }
}
