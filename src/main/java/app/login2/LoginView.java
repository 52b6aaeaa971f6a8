package app.login2;

import callback.LoginCallback;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * 登录视图契约，统一对外暴露登录展示与监听能力。
 */
public interface LoginView {
    /**
     * Registers the callback that receives login outcomes from this view.
     */
    void setLoginListener(LoginCallback callback);

    void setLoginAdapter(AbstractLoginAdapter adapter);

    void show(String reason);

    void dismiss();

    boolean isShowing();

    void finish();

    /** Shows the view's data again (the user center after a change); nothing by default. */
    default void refresh() {
    }
}
