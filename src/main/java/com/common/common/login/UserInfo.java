package com.common.common.login;

import android.content.Context;

import org.json.JSONObject;

/**
 * A signed-in user as the game gets it: ids, name and the account type.
 */
public class UserInfo {
    public enum UserType {
        GOOGLE
    }

    public String openId;
    public String userId;
    public String nickName;
    public UserType type;

    /** The user as JSON text for the game. */
    public String toString(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("openId", openId);
            json.put("userId", userId);
            json.put("nickName", nickName);
            json.put("type", type == null ? "" : type.name().toLowerCase(java.util.Locale.ENGLISH));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toString(null);
    }
}
