package com.common.account.bean;

/**
 * An answer of the account server's login, logout and cancel paths: code, msg and the login data.
 */
public class LoginResultBean {
    private String code;
    private String msg;
    private LoginDateBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginDateBean getData() {
        return data;
    }
}
