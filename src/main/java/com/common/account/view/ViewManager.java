/*
 * A singleton that manages login popups by tag, finding live ones with findViewWithTag on the top
 * activity's decor view. createView first finishes any popup already using the tag. It then builds
 * one of the fixed built-in views for known tags, or asks the first LoginAdapter service that
 * supports the tag. showView attaches the callback and shows the result, while hideViews and
 * finishViews act on existing popups through dismiss and finish.
 */
package com.common.account.view;

import android.app.Activity;
import android.view.View;

import java.util.List;

import callback.LoginCallback;
import app.login2.LoginAdapter;
import app.login2.LoginView;
import com.common.account.utils.AccountHelper;
import servicelocator.ServiceLocator;

public class ViewManager {
    /**
     * Fetched from ServiceLocator on the first fallback lookup and then kept; services registered
     * later are not picked up.
     */
    private List<LoginAdapter> views;

    /**
     * The first adapter whose isSupported returns true wins, so the service order decides which
     * adapter handles a tag that several could serve.
     */
    private LoginAdapter findViewHandler(String tag) {
        if (views == null) {
            views = ServiceLocator.getInstance().getServices(LoginAdapter.class);
        }
        for (LoginAdapter loginAdapter : views) {
            if (loginAdapter.isSupported(tag)) {
                return loginAdapter;
            }
        }
        return null;
    }

    private ViewManager() {
    }

    private static class SingletonHolder {
        /**
         * The JVM's class initialisation creates this instance once, on the first getInstance
         * call.
         */
        private static final ViewManager INSTANCE = new ViewManager();
    }

    public static ViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 创建弹框
     */
    private LoginView createView(String tag) {
        Activity topActivity = AccountHelper.getTopActivity();
        // Without a top activity nothing is built, and showView returns null.
        if (topActivity == null) return null;

        // findViewWithTag returns only the first match, so only that one earlier popup with the
        // tag is finished before the new one is made.
        View viewWithTag = topActivity.getWindow().getDecorView().findViewWithTag(tag);
        if (viewWithTag instanceof LoginView) {
            ((LoginView) viewWithTag).finish();
        }

        LoginView loginView = null;
        // tag must not be null, because a switch on a null String throws NullPointerException.
        switch (tag) {
            case "loading_login_tag":
                loginView = new LoadingStatusView(topActivity, tag);
                break;
            case "login_offsite_tag":
                loginView = new LoginTitleView(topActivity, tag);
                break;
            case "login_out_tag":
                loginView = new LoginContentView(topActivity, tag);
                break;
            case "login_status_tag":
                loginView = new LoginHeaderView(topActivity, tag);
                break;
            case "Cancellation_Check_tag":
                loginView = new LoginDialogView(topActivity, tag);
                break;
            case "Cancellation_out_tag":
                loginView = new LoginPolicyView(topActivity, tag);
                break;
            case "cancellation_success_tag":
                loginView = new LoginSimpleView(topActivity, tag);
                break;
            case "user_security_tag":
                loginView = new LoginButtonView(topActivity, tag);
                break;
            case "bind_fail_exist_account":
                loginView = new LoginFooterView(topActivity, tag);
                break;
            case "loading_main_tag":
                loginView = new LoginPageView(topActivity, tag);
                break;
            default:
                // An unknown tag that no adapter supports leaves loginView null.
                LoginAdapter viewHandler = findViewHandler(tag);
                if (viewHandler != null) {
                    loginView = viewHandler.createLoginView(topActivity, tag);
                }
                break;
        }
        return loginView;
    }

    /**
     * 展示弹框
     */
    public LoginView showView(String tag, String text, LoginCallback callback) {
        LoginView loginView = this.createView(tag);
        if (loginView != null) {
            // 设置登录回调
            loginView.setLoginListener(callback);
            loginView.show(text);
        }
        return loginView;
    }

    /**
     * Each tag handles only its first matching view, and dismiss is called only when that view's
     * isShowing is true.
     */
    public void hideViews(String... tags) {
        Activity topActivity = AccountHelper.getTopActivity();
        if (topActivity == null) return;

        View contentView = topActivity.getWindow().getDecorView();
        for (String tag : tags) {
            View viewWithTag = contentView.findViewWithTag(tag);
            if (viewWithTag instanceof LoginView) {
                LoginView view = (LoginView) viewWithTag;
                if (view.isShowing()) {
                    view.dismiss();
                }
            }
        }
    }

    /**
     * 展示弹框
     */
    public LoginView showViewWithText(String tag, String text) {
        return this.showView(tag, text, null);
    }

    /**
     * 展示弹框
     */
    public LoginView showEmptyView(String tag) {
        // Shows with empty text and no callback.
        return this.showViewWithText(tag, "");
    }

    /**
     * 关闭具体弹窗对象
     */
    public void finishViews(String... tags) {
        // Unlike hideViews, this calls finish without checking isShowing, so a LoadingStatusView
        // is removed here as well.
        Activity topActivity = AccountHelper.getTopActivity();
        if (topActivity == null) return;

        View contentView = topActivity.getWindow().getDecorView();
        for (String tag : tags) {
            View viewWithTag = contentView.findViewWithTag(tag);
            if (viewWithTag instanceof LoginView) {
                ((LoginView) viewWithTag).finish();
            }
        }
    }
}
