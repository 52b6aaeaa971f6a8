package com.weltaria.ad.googlepay;

/**
 * A pay server answer: its code ("0" is OK) and message.
 */
public class DBTNetResultBean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
