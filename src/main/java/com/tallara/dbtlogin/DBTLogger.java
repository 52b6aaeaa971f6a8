package com.tallara.dbtlogin;

import com.common.common.utils.LogUtil;

/**
 * The channel login's log, the channel the next DBTLoginActivity runs (loginType, a login name:
 * "google", "facebook") and where its result goes (the listener its starter set).
 */
public class DBTLogger {
    private static final String TAG = "DBTLogin";
    private static final DBTLogger instance = new DBTLogger();

    public static String loginType;
    private LoginCallback listener;

    public static DBTLogger getInstance() {
        return instance;
    }

    public static void log(String msg) {
        LogUtil.log(TAG, msg);
    }

    public static void logInfo(String msg) {
        LogUtil.log(TAG, msg);
    }

    /** The channel of a login name, null for another. */
    public static LoginChannel getLoginChannel(String type) {
        if ("google".equals(type)) {
            return new DBTLoginChannelGoogle();
        }
        if ("facebook".equals(type)) {
            return new DBTLoginChannelFacebook();
        }
        return null;
    }

    /** Where the next login's result goes. */
    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    /** The login's result, to its starter once. */
    public void onLoginFinish(String result, String msg) {
        LoginCallback callback = listener;
        listener = null;
        if (callback != null) {
            callback.doFinish(result, msg);
        }
    }
}
