package com.common.account.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.login2.LoginViewUtils;
import callback.LoginCallback;

import com.common.account.utils.AccountHelper;
import com.common.account.view.AbstractLoginView;
import com.common.common.R;

/**
 * A login popup with a title, a message and an OK and a cancel button (layout login_dialog).
 * As it stands it is the notice that the account was deleted: OK closes it. The other popups
 * change the message and what the buttons do; the close button and cancel tell the listener that
 * the user closed it.
 */
public class LoginBaseDialog extends AbstractLoginView {
    protected TextView tvTitle;
    protected TextView tvSubTitle;
    protected TextView tvMsg;
    protected Button tvButton;
    protected Button tvSecondaryButton;
    protected ImageView ivImage;

    public LoginBaseDialog(Context context, String tag) {
        super(context, tag, R.layout.login_dialog);
    }

    @Override
    public void onCreateContent(ViewGroup viewGroup) {
        tvTitle = viewGroup.findViewById(R.id.login_dialog_title);
        tvSubTitle = viewGroup.findViewById(R.id.login_dialog_subtitle);
        tvMsg = viewGroup.findViewById(R.id.login_dialog_message);
        tvButton = viewGroup.findViewById(R.id.login_dialog_ok);
        tvSecondaryButton = viewGroup.findViewById(R.id.login_dialog_cancel);
        ivImage = viewGroup.findViewById(R.id.login_dialog_image);
        tvButton.setOnClickListener(v -> onOk());
        tvSecondaryButton.setOnClickListener(v -> {
            finish();
            onDismissed();
        });
        tvSecondaryButton.setVisibility(hasCancel() ? View.VISIBLE : View.GONE);
    }

    /** The message's string name. */
    protected String getMessageName() {
        return "jh_deletion_success";
    }

    protected boolean hasCancel() {
        return false;
    }

    protected void onOk() {
        finish();
    }

    protected LoginCallback getListener() {
        return LoginViewUtils.getLoginListener(this);
    }

    @Override
    public void onDismissed() {
        LoginCallback listener = getListener();
        if (listener != null) {
            listener.onDisMiss();
        }
    }

    @Override
    public void show(String text) {
        tvMsg.setText(text == null || text.isEmpty() ? AccountHelper.getInstance().getStringByName(getMessageName()) : text);
        super.show(text);
    }
}
