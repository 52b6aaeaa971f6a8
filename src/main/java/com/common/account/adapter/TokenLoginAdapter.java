package com.common.account.adapter;

import com.common.account.utils.LoginFormat;

import java.util.HashMap;

/**
 * Login with the SDK token of an earlier login (the stored account), sent as a silent login with
 * the stored user id. Not shown on the login page.
 */
public class TokenLoginAdapter extends AbstractLoginAdapter {
    @Override
    public LoginFormat getLoginFormat() {
        return LoginFormat.ATM;
    }

    @Override
    public void login(String firstLoginParams, String secondLoginToken) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", getLoginFormat().getType());
        params.put("subType", getLoginFormat().getSubType());
        params.put("token", secondLoginToken);
        com.common.account.view.LoginViewHelper.setLoading(getGameCallback().needUI(), true);
        com.common.account.utils.LoginNetUtils.getInstance().loginVersionV3(true, params, loginServerResultTip);
    }
}
