package com.common.pay;

/**
 * Failures of a pay request that the server did not answer with a code of its own.
 */
public enum ErrorCode {
    NET_ERR("10003", "request error"),
    SERVER_ERR("10004", "server answer unreadable");

    public final String code;
    public final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
