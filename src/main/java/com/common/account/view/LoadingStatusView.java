/*
 * Shows a modal loading indicator made of two views in the activity's content view. One is a
 * translucent full-screen mask that swallows every touch; the other is this 100dp rounded box,
 * holding a 60dp image that spins forever. showRequesting builds the mask, the box and the
 * animation. finish goes through removeStatusView, which cancels the animation, clears the box's
 * children and detaches both the box and the mask. isShowing always returns false, so
 * ViewManager.hideViews passes over this view and only finishViews or finish take it away.
 */
package com.common.account.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import resource.ResourceUtils;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.utils.AccountHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;

import callback.LoginCallback;
import app.login2.LoginView;
import app.login2.LoginViewUtils;

/**
 * 登陆的等待小窗
 */
public class LoadingStatusView extends RelativeLayout implements LoginView {
    /**
     * The mask is a sibling of this box in the content view, not a child of it, so it has to be
     * removed on its own.
     */
    private RelativeLayout maskView;

    /**
     * Repeats without end, so it must be cancelled whenever the view is torn down.
     */
    private ObjectAnimator animator;

    public LoadingStatusView(Context context, String tag) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(tag);
    }

    private void removeStatusView() {
        logStatus(" 移除小状态窗");
        // The infinite rotation is cancelled before the views are detached, and the field is
        // cleared so a later showRequesting starts fresh.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Clearing the spinner image means that reusing this instance does not stack a second
        // image on top of the first.
        this.removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        // The mask's own parent is looked up here because the variable parent above belonged to
        // the box.
        if (maskView != null) {
            parent = (ViewGroup) maskView.getParent();
            if (parent != null) {
                parent.removeView(maskView);
            }
        }
    }

    private void logStatus(String message) {
        AccountHelper.log(" StatusView  ---" + message);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addMaskView(Activity activity) {
        // Any earlier mask belonging to this instance is detached first, so there is at most one
        // on screen.
        if (maskView != null) {
            ViewGroup parent = (ViewGroup) maskView.getParent();
            if (parent != null) {
                parent.removeView(maskView);
            }
        }
        maskView = new RelativeLayout(activity);
        // An alpha of 160 out of 255 gives a black tint of about 63%.
        maskView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Returning true consumes every touch, which blocks interaction with everything underneath
        // the mask.
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截事件
                return true;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        activity.addContentView(maskView, params);
    }

    public LoadingStatusView showRequesting() {
        logStatus(" showRequestingView 展示登录小状态窗");
        Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        // Returns this view detached when there is no usable activity, so the caller cannot assume
        // it is on screen.
        if (activity == null || activity.isFinishing()) return this;
        // The mask is added before the box so that the box is drawn above it.
        addMaskView(activity);
        setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_white"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = CommonUtil.dpToPx(activity, 100);
        params.height = CommonUtil.dpToPx(activity, 100);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        activity.addContentView(this, params);

        //添加转圈iv
        ImageView imageView = new ImageView(activity);
        // The id is fixed, so every spinner created here has the same id.
        imageView.setId(10006);
        imageView.setBackgroundResource(ResourceUtils.getResId("drawable", "login_logging"));
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivParams.width = CommonUtil.dpToPx(activity, 60);
        ivParams.height = CommonUtil.dpToPx(activity, 60);
        this.addView(imageView, ivParams);

        // Any earlier rotation is stopped before a new animator takes over the field.
        if (animator != null) animator.cancel();
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
        animator.setDuration(2000);
        // A repeat count of -1 means infinite repeats; each full 0 to 360 degree turn takes 2000
        // ms.
        animator.setRepeatCount(-1);
        animator.start();
        return this;
    }

    @Override
    public void finish() {
        logStatus(" finish");
        removeStatusView();
    }

    @Override
    public void setLoginListener(LoginCallback callback) {
        LoginViewUtils.setLoginListener(this, callback);
    }

    @Override
    public boolean isShowing() {
        // Always false, so ViewManager.hideViews never calls dismiss on this view.
        return false;
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.bindLoginAdapter(this, loginAdapter);
    }


    @Override
    public void show(String text) {
        // The text argument is ignored.
        showRequesting();
    }

    @Override
    public void dismiss() {
        LoginViewUtils.hideLoginView(this);
    }
}
