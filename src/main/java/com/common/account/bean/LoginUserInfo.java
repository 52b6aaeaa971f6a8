/*
 * A holder for the user part of the login data, filled when that data is parsed; only openId has a
 * setter.
 */
package com.common.account.bean;

/**
 * The user of the login data (userInfo): name, icon, open id, user type, visitor flag, device id.
 */
public class LoginUserInfo {
    private String userName;
    private String icon;
    private String openId;
    private String userType;
    /**
     * True for a visitor account; false when the data leaves the flag out.
     */
    private boolean visitorFlag;
    private String deviceId;

    public boolean isVisitorFlag() {
        return visitorFlag;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserType() {
        return userType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // Icon, open id and device id are left out, so logging this object prints none of them.
        return "LoginUserInfo{userName='" + userName + "', userType='" + userType + "', visitorFlag=" + visitorFlag + "}";
    }
}
