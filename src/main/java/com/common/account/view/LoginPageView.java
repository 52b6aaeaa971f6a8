/*
 * Login page that inherits its layout from LoginBasePage, makes only its main layout transparent
 * when the base asks for a transparent background, and binds adapters through LoginViewUtils.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.login2.LoginViewUtils;
import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.LoginBasePage;

public class LoginPageView extends LoginBasePage {

    public LoginPageView(@NonNull Context context, String vid) {
        super(context, vid);
    }

    // 应用透明背景
    @Override
    protected void applyTransparentBackground(View title, View mainLayout, RecyclerView rvMethods) {
        // Only the main layout becomes transparent. title and rvMethods keep the base styling.
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Binding goes through LoginViewUtils with this page as the target, like the other concrete
     * login views.
     */
    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.bindLoginAdapter(this, loginAdapter);
    }
}
