package callback;

import com.common.account.bean.LoginResultBean;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Result of a login-type request (login, logout, cancel): the answer as a LoginResultBean, a
 * failure with its message and code, or the lost token.
 */
public abstract class LoginCallbackV3 implements LoginCallback2 {
    public abstract void onSuccess(LoginResultBean bean);

    public abstract void onFail(String msg, String code);

    public abstract void offLine();

    @Override
    public void serverSuccess(JSONObject data, String tag) {
        LoginResultBean bean;
        try {
            bean = new Gson().fromJson(data.toString(), LoginResultBean.class);
        } catch (Exception e) {
            onFail("json Exception", "1000");
            return;
        }
        onSuccess(bean);
    }

    @Override
    public void serverFail(String msg, String code, String tag) {
        onFail(msg, code);
    }

    @Override
    public void userOffLine(String tag) {
        offLine();
    }
}
