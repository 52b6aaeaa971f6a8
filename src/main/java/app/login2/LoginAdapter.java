/*
 * Extends LoginViewContract with a login-type support check and a factory for LoginView instances.
 */
package app.login2;

import android.content.Context;

import v3.LoginViewContract;

/**
 * 登录适配接口。
 */
public interface LoginAdapter extends LoginViewContract {
    boolean isSupported(String loginType);

    LoginView createLoginView(Context context, String loginType);
}
