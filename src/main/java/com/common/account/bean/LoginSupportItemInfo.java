package com.common.account.bean;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * A login type the app offers: what the game gets (as JSON) and the adapter that logs in with it.
 */
public class LoginSupportItemInfo {
    private final String loginType;
    private final String name;
    private final int type;
    private final int subType;
    private final transient AbstractLoginAdapter adapter;

    public LoginSupportItemInfo(AbstractLoginAdapter adapter) {
        this.adapter = adapter;
        this.loginType = adapter.getLoginFormat().getLoginType();
        this.name = adapter.getLoginFormat().getLoginName();
        this.type = adapter.getLoginFormat().getType();
        this.subType = adapter.getLoginFormat().getSubType();
    }

    public AbstractLoginAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String toString() {
        return loginType;
    }
}
