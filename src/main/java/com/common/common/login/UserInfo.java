package com.common.common.login;

import android.content.Context;

import com.google.gson.Gson;

/**
 * The logged-in user as the older login APIs hand it to the game (JSON by toString(Context)).
 */
public class UserInfo {
    public enum UserType {
        WECHAT, QQ, FACEBOOK, LINE, GOOGLE, GOOGLE_GAME_SERVICE, SDK, TOURIST, APP
    }

    public String authCredential;
    public String nickName;
    public String userName;
    public String icon;
    public String openId;
    public String userId;
    public String unionId;
    public String loginType;
    public UserType type;

    public String toString(Context context) {
        return new Gson().toJson(this);
    }
}
