/*
 * Keeps the logged-in account's token, user id and user data bean in one lazily created instance,
 * backed by SharedPreferences entries and, as a fallback, by the sync user info map from
 * LoginUpgradeHelper. The getters fill empty fields on first read from preferences or that map,
 * and the bean and JSON getters return nothing until a token exists. updateUserInfo takes a login
 * result, records whether the user id changed, stores the token and bean JSON, and clears the sync
 * map. clearUserInfo wipes the fields and the stored entries. getLoginState folds token and
 * in-memory bean into a 0/1/2 state that GameDocProcessor checks before each network call.
 */
package app.account;

import android.text.TextUtils;

import codec.XorDecoder;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginUpgradeHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号信息处理类(用户信息)
 **/
public class AccountProcessor {
    /**
     * Written only by updateUserInfo; it is false until the first update and also false when the
     * new bean is null.
     */
    private boolean sameUser = false;// 用户id是否一致
    /**
     * Cached value; when empty or null, getToken reloads it, so setting it to null forces a reload
     * on the next read.
     */
    private String token;
    private String userId;
    /**
     * Only updateUserInfo sets this to a bean, so after a restart it is null even when a token is
     * stored, which is the case getLoginState reports as 2.
     */
    private LoginDateBean loginDateBean;//用户数据实体格式

    private AccountProcessor() {
    }

    private static class InstanceHolder {
        /**
         * Created when getInstance first touches InstanceHolder; class initialization makes this a
         * single instance.
         */
        private static final AccountProcessor instance = new AccountProcessor();
    }

    public static AccountProcessor getInstance() {
        return AccountProcessor.InstanceHolder.instance;
    }

    private void logAccount(String msg) {
        AccountHelper.log("AccountProcessor ---" + msg);
    }

    /**
     * 获取登录用户信息
     * 登录接口之前调用无效，此时token为空，需调用登录接口之后才有值。
     */
    public LoginDateBean getUserInfoBean() {
        logAccount("getUsrInfoDataBean : " + loginDateBean);
        // getToken may load the token from preferences or the sync map as a side effect.
        if (TextUtils.isEmpty(getToken()))
            return null;
        if (loginDateBean != null)
            return loginDateBean;
        // 用户实体格式获取
        String datas = SharedPreferencesUtil.getInstance().getString(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "");
        if (!TextUtils.isEmpty(datas)) {
            return new Gson().fromJson(datas, LoginDateBean.class);
        } else
            return null;
    }

    /**
     * 获取登陆状态
     * @return 0-未登录 1-登录成功 2-曾登陆过（token存在但是loginDateBean为空（内部用））
     */
    public int getLoginState() {
        // Example: token "abc" with a bean gives 1; token "abc" with a null bean, as after a
        // restart, gives 2; an empty token gives 0.
        String token = getToken();
        if (!TextUtils.isEmpty(token) && loginDateBean != null)
            return 1;
        else if (!TextUtils.isEmpty(token))
            return 2;
        else
            return 0;
    }

    /**
     * 获取登录用户信息json(实体类包含多个字段，建议使用getUserInfoBean()获取)
     */
    public String getUserInfoJson() {
        logAccount("getUsrInfo : " + loginDateBean);
        if (TextUtils.isEmpty(getToken()))
            return "";
        if (loginDateBean != null)
            return loginDateBean.getLoginBeanJson();
        return SharedPreferencesUtil.getInstance().getString(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "");
    }

    /**
     * 获取登录用户的userId(帐号ID)
     */
    public String getUserId() {
        // Resolved only while the cached id is empty; once set it is returned as is.
        if (TextUtils.isEmpty(userId)) {
            LoginDateBean usrInfoDataBean = getUserInfoBean();
            if (usrInfoDataBean != null)
                userId = usrInfoDataBean.getUserId();
            // 同步的用户信息中有userId时优先使用
            Object oldUserId = LoginUpgradeHelper.getInstance().getSyncUserInfo().get("userId");
            if (oldUserId != null)
                userId = oldUserId.toString();
        }
        return userId;
    }

    /**
     * 获取用于登录的token
     * 无值表示未登录或登录失败
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            // Preferences are tried first, then the sync map; if both are empty the field stays
            // empty and the next call tries again.
            token = SharedPreferencesUtil.getInstance().getString(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "");
            if (TextUtils.isEmpty(token)) {
                Object oldToken = LoginUpgradeHelper.getInstance().getSyncUserInfo().get("token");
                if (oldToken != null)
                    token = oldToken.toString();
            }
        }
        return token;
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(LoginResultBean resultBean) {
        // Must be read before loginDateBean is replaced, because getUserId can fall back to the
        // current bean. Example: old id "u1", new id "u2" gives sameUser false.
        String oldUserId = getUserId();// 更新前的用户id
        loginDateBean = resultBean.getData();
        logAccount(" 更新用户信息: " + loginDateBean);

        sameUser = loginDateBean != null && TextUtils.equals(oldUserId, loginDateBean.getUserId());
        if (loginDateBean != null) {
            if (loginDateBean.getAccountInfo() != null) {
                //给缺少loginType字段的数据填充loginType
                for (LoginAccountInfo info : loginDateBean.getAccountInfo()) {
                    if (TextUtils.isEmpty(info.getLoginType()))
                        info.setLoginType(LoginFormat.getLoginType(info.getType(), info.getSubType()));
                }
            }
            // Token and user id change only when the result carries a token; otherwise the old
            // ones are kept.
            if (!TextUtils.isEmpty(loginDateBean.getToken())) {
                token = loginDateBean.getToken();
                userId = loginDateBean.getUserId();
                SharedPreferencesUtil.getInstance().setString(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), loginDateBean.getToken());
            }
            // The bean JSON is stored even when the result has no token.
            SharedPreferencesUtil.getInstance().setString(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), loginDateBean.getLoginBeanJson());
        }
        logAccount("getUsrInfo loginType: " + loginDateBean);
        // Set even when the result data is null.
        SharedPreferencesUtil.getInstance().setBoolean("account_login3_success", true);
        // After this, getToken and getUserId can no longer fall back to the sync map.
        LoginUpgradeHelper.getInstance().clearSyncUserInfo();
    }

    /**
     * 更新前后的用户id是否一样
     */
    public boolean isSameUser() {
        return sameUser;
    }

    /**
     * 获取登录渠道接口
     */
    public List<LoginAccountInfo> getAccountInfoList() {
        // Returns the bean's own list, which can be null; a new empty list is returned only when
        // there is no bean.
        if (loginDateBean != null)
            return loginDateBean.getAccountInfo();
        return new ArrayList<>();
    }

    /**
     * 登录或退出帐号时清空用户信息
     */
    public void clearUserInfo() {
        logAccount("");
        SharedPreferencesUtil.getInstance().removeSharePrefParam("login_user_info_current");
        SharedPreferencesUtil.getInstance().setString(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "");
        // Nulling the fields makes the next getToken read preferences again, which are emptied
        // here.
        loginDateBean = null;
        token = null;
        userId = null;
        // 清空同步的用户信息
        LoginUpgradeHelper.getInstance().clearSyncUserInfo();
        SharedPreferencesUtil.getInstance().setString(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), "");
    }
}
