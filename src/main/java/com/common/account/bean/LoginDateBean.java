/*
 * Holds the login result data as a Gson-mapped entity: status, token, user id, game data date and
 * version, the accounts used in this login, the user profile and an authorization credential,
 * exposed through plain getters and setters. getLoginBeanJson serializes the whole object once and
 * caches that string. toString prints the same fields for logging.
 */
package com.common.account.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.common.account.utils.AccountHelper;
import com.google.gson.Gson;

import java.util.List;

/**
 * 功能：登录信息的实体类
 */
@Keep
public class LoginDateBean {

    private String status;
    private String leaveDay;
    //token
    private String token;
    //userId
    private String userId;
    private String gameDataDate;
    private String gameDataVer;
    //本次登录账户信息
    private List<LoginAccountInfo> accountInfo;
    /**
     * Starts as an empty LoginUserInfo, so getUserInfo returns non-null unless setUserInfo, or
     * Gson reading an explicit null, stores null here.
     */
    private LoginUserInfo userInfo = new LoginUserInfo();
    //授权字段
    private String authCredential;

    /**
     * Cache filled only by getLoginBeanJson; no setter writes it. While it is still null, Gson's
     * default settings leave it out of the JSON it produces.
     */
    private String loginBeanJson;

    public List<LoginAccountInfo> getAccountInfo() {
        return accountInfo;
    }

    public String getAuthCredential() {
        return authCredential;
    }

    public String getGameDataDate() {
        return gameDataDate;
    }

    public String getGameDataVer() {
        return gameDataVer;
    }

    public String getLeaveDay() {
        return leaveDay;
    }

    /**
     * Serializes lazily. The first call made while the cache is empty writes this object to JSON
     * and keeps the result, so later setter calls do not show up in the returned string. If Gson
     * throws, the error is logged and the cache's current value, usually null, is returned.
     */
    public String getLoginBeanJson() {
        if (TextUtils.isEmpty(loginBeanJson)){
            try {
                Gson gson = new Gson();
                loginBeanJson = gson.toJson(this);
            }catch (Exception e){
                AccountHelper.log("LoginDateBean Exception : " + e);
            }
        }
        return loginBeanJson;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public LoginUserInfo getUserInfo() {
        return userInfo;
    }

    public void setAccountInfo(List<LoginAccountInfo> accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setAuthCredential(String authCredential) {
        this.authCredential = authCredential;
    }

    public void setGameDataDate(String gameDataDate) {
        this.gameDataDate = gameDataDate;
    }

    public void setGameDataVer(String gameDataVer) {
        this.gameDataVer = gameDataVer;
    }

    public void setLeaveDay(String leaveDay) {
        this.leaveDay = leaveDay;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(LoginUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        // Leaves out loginBeanJson. accountInfo and userInfo appear through their own toString.
        return "LoginDateBean{" +
                "status='" + status + '\'' +
                ", leaveDay='" + leaveDay + '\'' +
                ", token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", gameDataDate='" + gameDataDate + '\'' +
                ", gameDataVer='" + gameDataVer + '\'' +
                ", accountInfo=" + accountInfo +
                ", userInfo=" + userInfo +
                ", authCredential=" + authCredential +
                '}';
    }
}
