/*
 * A deletion-confirm popup whose subclass sets the size and style of each part. onCreateContent
 * first lets the base dialog find the views and wire the buttons. It then hands the layout's first
 * child (the box) and each view, each with its layout params, to the style hooks in a fixed order.
 * The box's params are set back after styling; the other params are the views' own objects, so the
 * hooks edit them directly. OK and cancel behave as in the logout popup.
 */
package com.common.account.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.common.utils.CommonUtil;

/**
 * The popup that checks the deletion of the account, laid out by its subclass (size of the box,
 * style of each part): OK confirms, as in the logout popup.
 */
public abstract class LoginBaseDialogLayout extends LoginBaseContent {
    public LoginBaseDialogLayout(Context context, String tag) {
        super(context, tag);
    }

    /**
     * A subclass may change lParams here; they are applied to the container right after this call.
     */
    protected abstract void styleContainer(View container, FrameLayout.LayoutParams lParams);

    protected abstract void styleTitle(TextView tvTitle, RelativeLayout.LayoutParams lParams);

    protected abstract void styleSubtitle(TextView tvSubTitle, RelativeLayout.LayoutParams lParams);

    protected abstract void styleMessage(TextView tvMsg, RelativeLayout.LayoutParams lParams);

    protected abstract void styleButton(Button tvButton, RelativeLayout.LayoutParams lParams);

    protected abstract void styleSecondaryButton(Button tvSecondaryButton, RelativeLayout.LayoutParams lParams);

    protected abstract void styleImage(ImageView ivImage, RelativeLayout.LayoutParams lParams);

    /** Pixels of the given dp. */
    protected int dpToL(int dp) {
        return CommonUtil.dpToPx(getContext(), dp);
    }

    @Override
    public void onCreateContent(ViewGroup viewGroup) {
        // Must run first, because it assigns tvTitle and the other fields the hooks receive;
        // without it they would be null.
        super.onCreateContent(viewGroup);
        // The box must be the layout's first child and sit in a FrameLayout, or the cast below
        // fails.
        View box = viewGroup.getChildAt(0);
        FrameLayout.LayoutParams boxParams = (FrameLayout.LayoutParams) box.getLayoutParams();
        styleContainer(box, boxParams);
        // Setting the params back makes the box lay out again with the hook's changes.
        box.setLayoutParams(boxParams);
        // Each cast requires the view to sit in a RelativeLayout inside login_dialog.
        styleTitle(tvTitle, (RelativeLayout.LayoutParams) tvTitle.getLayoutParams());
        styleSubtitle(tvSubTitle, (RelativeLayout.LayoutParams) tvSubTitle.getLayoutParams());
        styleMessage(tvMsg, (RelativeLayout.LayoutParams) tvMsg.getLayoutParams());
        styleButton(tvButton, (RelativeLayout.LayoutParams) tvButton.getLayoutParams());
        styleSecondaryButton(tvSecondaryButton, (RelativeLayout.LayoutParams) tvSecondaryButton.getLayoutParams());
        styleImage(ivImage, (RelativeLayout.LayoutParams) ivImage.getLayoutParams());
    }

    @Override
    protected String getMessageName() {
        // The base show falls back to this string name when it is shown with empty text.
        return "jh_deletion_confirm";
    }
}
