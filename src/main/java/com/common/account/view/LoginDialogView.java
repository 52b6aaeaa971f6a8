/*
 * Dialog-style login layout that sizes its container to a fixed centered box and binds adapters
 * through LoginViewUtils. Its remaining style hooks are empty overrides, so this class changes
 * nothing about the title, texts, buttons or image.
 */
package com.common.account.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.login2.LoginViewUtils;
import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.LoginBaseDialogLayout;

public class LoginDialogView extends LoginBaseDialogLayout {

    public LoginDialogView(Context context, String vid) {
        super(context, vid);
    }

    @Override
    protected void styleContainer(View container, FrameLayout.LayoutParams lParams) {
        // dpToL comes from the base layout and converts the 340 by 305 dp box to layout units.
        // Gravity CENTER places the box in the middle of its FrameLayout parent.
        lParams.width = dpToL(340);
        lParams.height = dpToL(305);
        lParams.gravity = Gravity.CENTER;
    }

    /**
     * This override and the five after it are deliberately empty, so these elements get no styling
     * from this class.
     */
    @Override
    protected void styleTitle(TextView tvTitle, RelativeLayout.LayoutParams lParams) {
    }

    @Override
    protected void styleSubtitle(TextView tvSubTitle, RelativeLayout.LayoutParams lParams) {
    }

    @Override
    protected void styleMessage(TextView tvMsg, RelativeLayout.LayoutParams lParams) {
    }

    @Override
    protected void styleButton(Button tvButton, RelativeLayout.LayoutParams lParams) {
    }

    @Override
    protected void styleSecondaryButton(Button tvSecondaryButton, RelativeLayout.LayoutParams lParams) {
    }

    @Override
    protected void styleImage(ImageView ivImage, RelativeLayout.LayoutParams lParams) {
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.bindLoginAdapter(this, loginAdapter);
    }

}
