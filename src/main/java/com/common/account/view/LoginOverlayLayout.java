/*
 * Dims the current activity with a touch-swallowing layer and keeps a login view above the soft
 * keyboard. The constructor adds the dim layer, and attachKeyboardAdjust wires a
 * KeyboardStatusWatcher whose show and hide events both call adjustForKeyboard. It also adds a
 * global layout listener that, in portrait, hides the login view unless it is the top child of its
 * parent. adjustForKeyboard shares decorView, decorHeight, windowRect, the animator and the last
 * offset with these callbacks. removeOverlay undoes the setup in order: it removes the layer,
 * unregisters the listener, makes a final adjustment and releases the watcher.
 */
package com.common.account.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.game.KeyboardStatusWatcher;

/**
 * 登录遮罩布局，键盘弹起时上移登录视图
 */
public class LoginOverlayLayout extends FrameLayout {

    /**
     * Pixel height from the platform dimen, or 0 when the resource is missing.
     */
    private int navigationBarHeight = 0;
    /**
     * Created on first use and then reused with new target values, so show and hide animate the
     * same translationY.
     */
    private ObjectAnimator translateAnimator;
    private Rect windowRect; //键盘弹起时窗口的可见区域
    /**
     * Full decor height, compared with the visible frame bottom to detect the keyboard. It may be
     * 0 if read before layout, so adjustForKeyboard fills it lazily.
     */
    private int decorHeight;
    private KeyboardStatusWatcher keyboardWatcher;
    private View decorView;
    /**
     * Last upward shift applied. A non-zero value tells the hide branch that the view has to
     * animate back to 0.
     */
    private int translationOffset;
    /**
     * Read once in the constructor, so later orientation changes do not update it.
     */
    private boolean portrait;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public LoginOverlayLayout(@NonNull Context context) {
        super(context);
        loadNavigationBarHeight();
        addOverlay();
        portrait = isPortrait();
    }

    /**
     * Marks the dim layer so another instance on the same activity finds it and does not add a
     * second one.
     */
    private String TAG = "LOGIN_NO_TOUCH_TAG";

    private FrameLayout overlayView;

    /**
     * 添加不能点击的布局，拦截触摸事件，防止误触发
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addOverlay() {
        // Uses the activity reported by UserAppHelper, not this view's own context.
        Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        //如果当前有了直接return即可
        if (decor.findViewWithTag(TAG) != null) {
            return;
        }
        overlayView = new FrameLayout(activity);
        overlayView.setTag(TAG);
        // Black at alpha 160 of 255 gives a partly see-through dim.
        overlayView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        overlayView.setOnTouchListener((v, event) -> onOverlayTouch(v, event));// 设置触摸事件拦截，使其不能点击
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(overlayView, params);
    }

    /**
     * The keyboard is treated as shown when the visible frame ends above the decor's height. For a
     * view centered in the decor with decorHeight 2000, visible bottom 1200 and view height 600,
     * offsetY = 1200 - (300 + 1000) - 15 = -115. The view moves up 115 px, so its bottom sits 15
     * px above the keyboard.
     */
    private void adjustForKeyboard(View v) {
        if (decorHeight == 0) {
            decorHeight = decorView.getHeight();
        }
        decorView.getWindowVisibleDisplayFrame(windowRect);
        if (decorHeight > windowRect.bottom) {
            int remainHeight = windowRect.bottom;
            Rect displayRect = new Rect();
            v.getLocalVisibleRect(displayRect);
            int offsetY = (remainHeight - (v.getHeight() / 2 + decorHeight / 2)) - 15;
            translationOffset = offsetY;

            if (translateAnimator == null) {
                translateAnimator = ObjectAnimator.ofFloat(v, "translationY", offsetY);
                translateAnimator.setDuration(200);
            } else {
                translateAnimator.setFloatValues(offsetY);
            }
            translateAnimator.start();
        } else {//键盘收起来
            // Animates back only if an earlier shift happened and an animator exists.
            if (translationOffset != 0) {
                if (translateAnimator != null) {
                    translateAnimator.setFloatValues(0);
                    translateAnimator.start();
                }
            }
        }
    }

    /**
     * Returning true consumes every touch, so views under the dim layer never receive one, and
     * each touch also dismisses the keyboard.
     */
    private boolean onOverlayTouch(View v, MotionEvent event) {
        KeyboardUtil.hideKeyboard(this);
        return true;
    }

    private void loadNavigationBarHeight() {
        Resources resources = getResources();
        // Looks up the platform's "navigation_bar_height" dimen by name. An id of 0 means it is
        // not defined on this device.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        navigationBarHeight = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Any orientation other than portrait, including undefined, returns false.
     */
    public boolean isPortrait() {
        int orientation = getScreenOrientation();
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Does nothing unless the context is an Activity. A listener from an earlier call is removed
     * first, so layout listeners do not pile up.
     */
    public void attachKeyboardAdjust(View v) {
        Context context = getContext();
        if (context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView();
            decorHeight = decorView.getHeight();
            windowRect = new Rect();
            keyboardWatcher = new KeyboardStatusWatcher((Activity) getContext());
            keyboardWatcher.start();
            keyboardWatcher.setOnKeyboardStatusChangeListener(new KeyboardStatusWatcher.KeyboardStatusListener() {
                @Override
                public void onKeyboardShow(int height) {
                    adjustForKeyboard(v);
                }

                @Override
                public void onKeyboardHide(int height) {
                    adjustForKeyboard(v);
                }
            });
            if (globalLayoutListener != null) {
                getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // In landscape the listener leaves the view's visibility untouched.
                            if (!portrait) {
                                return;
                            }
                            ViewParent parent = v.getParent();
                            if (parent == null) {
                                return;
                            }
                            // 只有位于最上层时才显示
                            int childCount = ((ViewGroup) parent).getChildCount();
                            View topChild = ((ViewGroup) v.getParent()).getChildAt(childCount - 1);
                            if (topChild != v) {
                                v.setVisibility(View.INVISIBLE);
                            } else {
                                v.setVisibility(View.VISIBLE);
                            }
                        }
                    };
            getRootView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * The final adjustForKeyboard call before the watcher is released lets a lifted view animate
     * back to 0 if the keyboard is already down.
     */
    public void removeOverlay() {
        if (overlayView != null) {
            ViewGroup parent = (ViewGroup) overlayView.getParent();
            if (parent != null) {
                parent.removeView(overlayView);
            }
        }
        if (globalLayoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        if (keyboardWatcher != null) {
            adjustForKeyboard(this);
            keyboardWatcher.release();
        }
    }

    public int dpToPx(float dpValue) {
        return CommonUtil.dpToPx(getContext(), dpValue);
    }

    /**
     * Falls back to portrait when there is no context to read the configuration from.
     */
    protected int getScreenOrientation() {
        if (getContext() == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return getContext().getResources().getConfiguration().orientation;
    }
}
