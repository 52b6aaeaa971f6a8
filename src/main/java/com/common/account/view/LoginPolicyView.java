/*
 * Login policy view built on LoginBasePolicy that supplies red as the span update colour, styles
 * the terms link as a tight text block on a light background, and binds adapters through
 * LoginViewUtils.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.login2.LoginViewUtils;
import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.LoginBasePolicy;
import com.common.account.utils.AccountHelper;

public class LoginPolicyView extends LoginBasePolicy {

    public LoginPolicyView(Context context, String vid) {
        super(context, vid);
    }

    // 获取xy更新颜色
    @Override
    protected String getXySpanUpdateColor() {
        return "#FF0000";
    }

    // 样式化条款链接
    @Override
    protected void styleTermsLink(TextView tvTerms, LinearLayout.LayoutParams params) {
        // The text comes from the string resource named "jh_zx_policy_down" via AccountHelper.
        // Zero padding and WRAP_CONTENT width make the background cover only the text.
        tvTerms.setBackgroundColor(Color.parseColor("#FFF1F5FF"));
        tvTerms.setText(AccountHelper.getInstance().getStringByName("jh_zx_policy_down"));
        tvTerms.setPadding(0, 0, 0, 0);
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.bindLoginAdapter(this, loginAdapter);
    }

}
