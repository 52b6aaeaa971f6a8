/*
 * Sends analytics events for login, account actions and errors through ExitHelper.onEvent. The
 * event names are static constants decoded once when the class initializes. Most report methods
 * build a new parameter map holding a "name" entry plus error or user details. reportEvent sends
 * no map.
 */
package com.common.account.utils;

import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;
import com.common.common.utils.ExitHelper;

import codec.XorDecoder;

import java.util.HashMap;
import java.util.List;

public class LoginEventReporter {
    /**
     * Decoded once during static initialization, so every use shares the same string.
     */
    public static final String loginStartEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static final String loginCancelEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static final String accountEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static final String loginSuccessEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static final String loginErrorEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static final String otherErrorEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static final String registerEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static final String logoutEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static final String switchAccountEvent = XorDecoder.xorDecode(new byte[]{}, new byte[]{});


    /**
     * The user id is added only when the result carries data. The first account's open id is added
     * only when the account list is non-empty and that id is non-empty. With no data, the event
     * carries only the login type under "name".
     */
    public static void reportLoginSuccess(String type, LoginResultBean resultBean) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", type);
        LoginDateBean loginDateBean = resultBean.getData();
        if (loginDateBean != null) {
            map.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), loginDateBean.getUserId());
            List<LoginAccountInfo> loginAccountInfoList = loginDateBean.getAccountInfo();
            if (loginAccountInfoList != null && !loginAccountInfoList.isEmpty()) {
                String openId = loginAccountInfoList.get(0).getOpenId();
                if (!TextUtils.isEmpty(openId)) {
                    map.put("_open_id", openId);
                }
            }
        }
        ExitHelper.onEvent(loginSuccessEvent, map, 1);
    }

    public static void reportAccountEvent(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", name);
        ExitHelper.onEvent(accountEvent, map, 1);
    }

    /**
     * Sends the given event name with a null parameter map.
     */
    public static void reportEvent(String name) {
        ExitHelper.onEvent(name, null, 1);
    }

    /**
     * Uses the same map shape as reportError, but reports it under loginErrorEvent instead of
     * otherErrorEvent.
     */
    public static void reportLoginError(String type, String msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", type);
        map.put("error_msg", msg);
        ExitHelper.onEvent(loginErrorEvent, map, 1);
    }

    public static void reportError(String type, String msg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", type);
        map.put("error_msg", msg);
        ExitHelper.onEvent(otherErrorEvent, map, 1);
    }
}
