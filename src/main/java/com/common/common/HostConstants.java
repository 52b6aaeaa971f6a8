package com.common.common;

/**
 * The business names requests carry; the network layer picks the host and the interceptor
 * decides on blocking by them.
 */
public enum HostConstants {
    REMOTECFG("remotecfg"),
    CDN("cdn"),
    PAY("pay"),
    FENRIREX("fenrirex"),
    CDN_ARCHIVE("cdn_archive"),
    ANNOUNCEMENT("announcement"),
    USERLOGIN("userlogin");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
