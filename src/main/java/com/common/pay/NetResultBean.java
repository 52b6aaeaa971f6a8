package com.common.pay;

/**
 * A pay server answer: its code ("0" or "0000" is OK) and message.
 */
public class NetResultBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
