/*
 * Base class for login popups that inflates a layout into itself, tags itself so it can be found
 * again in the activity's view tree, and caps its width depending on orientation. The constructor
 * hooks up keyboard adjustment and an optional close button, then calls the onCreateContent hook
 * for subclasses. show adds the view to the current activity's content view, centred. The close
 * button, finish and removeFromScreen all detach it, but only the close button also calls
 * onDismissed.
 */
package com.common.account.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.utils.AccountHelper;
import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;

import callback.LoginCallback;
import app.login2.LoginView;
import app.login2.LoginViewUtils;

/**
 * 登录基类
 */
public abstract class AbstractLoginView extends LoginOverlayLayout implements LoginView {
    /**
     * 弹框外容器
     */
    protected ViewGroup container;
    /**
     * Set once in the constructor, in pixels, and not updated if the screen rotates later.
     */
    private float maxWidth = -1;
    private float maxHeight = -1;

    /**
     * For a tag of "login_out_tag" this becomes "login_out_tag --- ", which is put in front of
     * every logMessage line.
     */
    private String logPrefix;

    public AbstractLoginView(@NonNull Context context, String tag, int layoutResId) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true, inflate returns the root, so container is this view
        // itself, with the layout's children added to it.
        container = (ViewGroup) inflater.inflate(layoutResId, this, true);
        // 360dp when isPortrait() is true and 380dp otherwise; onMeasure uses this as the upper
        // limit on width.
        maxWidth = CommonUtil.dpToPx(context, isPortrait() ? 360 : 380);
        logPrefix = String.format("%s --- ", tag);
        // ViewManager finds a live popup by this tag through findViewWithTag on the decor view.
        setTag(tag);
        attachKeyboardAdjust(container);
        setupCloseButton();
        // This runs from the base constructor, so an override runs before the subclass's own field
        // initialisers and constructor body.
        onCreateContent(container);
    }

    private void setupCloseButton() {
        // A layout with no view tagged "login_close_iv" gets no close handler.
        View view = container.findViewWithTag("login_close_iv");
        if (view != null) {
            view.setOnClickListener(this::onCloseClicked);
        }
    }

    private void onCloseClicked(View view) {
        // The view is removed from the screen first, and only then is the onDismissed hook called.
        removeFromScreen();
        onDismissed();
    }

    public void removeFromScreen() {
        // The keyboard is hidden while the view is still attached to the window.
        KeyboardUtil.hideKeyboard(this);
        // 移除登录弹窗页面
        ViewGroup parent = (ViewGroup) getParent();
        // If the parent is null, the view was never added or was already removed, so only the
        // keyboard and overlay steps run.
        if (parent != null) parent.removeView(this);
        removeOverlay();
    }

    public void onDismissed() {
        ;
    }

    @Override
    public void finish() {
        removeFromScreen();
    }

    /**
     * 弹框最大宽度
     */
    public float getMaxWidth() {
        return maxWidth;
    }

    @Override
    public void setLoginListener(LoginCallback callback) {
        LoginViewUtils.setLoginListener(this, callback);
    }

    public void logMessage(String message) {
        AccountHelper.log(logPrefix + message);
    }

    @Override
    public boolean isShowing() {
        return LoginViewUtils.isLoginViewVisible(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        float maxWidth = getMaxWidth();


        // Only the size is capped; the mode is kept. For example, 1080px available with maxWidth
        // 945px (360dp at density 2.625) is measured as 945px, while a size of 800px is left as it
        // is.
        if (widthSize > maxWidth) {
            widthSize = (int) maxWidth;
        }

        //设置宽高
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), heightMeasureSpec);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.bindLoginAdapter(this, loginAdapter);
    }

    @Override
    public void show(String text) {
        // The text argument is ignored.
        this.addToActivity();
    }

    @Override
    public void dismiss() {
        LoginViewUtils.hideLoginView(this);
    }

    /**
     * 初始化内部元素
     */
    public void onCreateContent(ViewGroup viewGroup) {
        ;
    }

    public void addToActivity() {
        // If there is no activity, or it is finishing, nothing is added and the view stays
        // detached.
        Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (activity != null && !activity.isFinishing()) {
            FrameLayout.LayoutParams sdkParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Width is MATCH_PARENT, which onMeasure then caps. Height wraps the content, and the
            // popup is centred on both axes.
            sdkParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            activity.addContentView(this, sdkParams);
        }
    }
}
