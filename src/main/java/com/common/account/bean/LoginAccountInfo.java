package com.common.account.bean;

/**
 * One account the user logged in or bound with (login data's accountInfo): server type and
 * subtype, the SDK's login type, the account's ids and name.
 */
public class LoginAccountInfo {
    private int type;
    private int subType;
    private String loginType;
    private String openId;
    private String unionId;
    private String name;

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "LoginAccountInfo{type=" + type + ", subType=" + subType + ", loginType='" + loginType + "', name='" + name + "'}";
    }
}
