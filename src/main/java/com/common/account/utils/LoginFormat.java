package com.common.account.utils;

/**
 * The login types: the SDK's login type (the app's config lists them, the views and adapters are
 * found by it), the account server's type and subtype, and a name for logs. Third-party accounts
 * are server type 2 with the subtypes of the user types (1 WeChat, 2 QQ, 3 Facebook, 5 Line,
 * 7 Google, 8 Google game service); a visitor is type 5, subtype 0.
 */
public enum LoginFormat {
    ATM("11", 1, 0, "token"),
    TU("0", 5, 0, "tourist"),
    FB("3", 2, 3, "facebook"),
    GOOGLE("7", 2, 7, "google"),
    GOOGLE_GAME_SERVICE("8", 2, 8, "google_game_service"),
    EMAIL("9", 3, 0, "email"),
    PHONE("10", 4, 0, "phone"),
    WT("1", 2, 1, "wechat"),
    QQ("2", 2, 2, "qq"),
    LINE("5", 2, 5, "line");

    private final String loginType;
    private final int type;
    public final int subType;
    private final String loginName;

    LoginFormat(String loginType, int type, int subType, String loginName) {
        this.loginType = loginType;
        this.type = type;
        this.subType = subType;
        this.loginName = loginName;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getLoginName() {
        return loginName;
    }

    /** The login type of a server type and subtype, "" when none has them. */
    public static String getLoginType(int type, int subType) {
        for (LoginFormat format : values()) {
            if (format.type == type && format.subType == subType) {
                return format.loginType;
            }
        }
        return "";
    }
}
