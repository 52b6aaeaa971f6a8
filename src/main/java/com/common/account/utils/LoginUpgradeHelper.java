/*
 * Moves a user who was signed in under an older account format into the current login system on
 * the first launch after an upgrade. checkFirstLoginUpgrade does nothing when the 3.0 success flag
 * is set, a token exists or synced user info exists. Otherwise it reads the AES-encrypted legacy
 * user from SharedPreferences and sends an upgrade login through LoginNetUtils, whose success
 * result goes to AccountProcessor.updateUserInfo. getSyncUserInfo decrypts and caches the synced
 * map in a field until clearSyncUserInfo empties it. buildUserInfo separately maps the current
 * account bean back into a UserInfo.
 */
package com.common.account.utils;

import callback.LoginCallbackV3;

import android.text.TextUtils;

import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.bean.LoginUserInfo;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;
import com.common.common.utils.AesCipher;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import app.account.AccountProcessor;
import codec.XorDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 版本升级的首次登陆相关实现
 */
public class LoginUpgradeHelper {
    /**
     * Shared AES key for both legacy stores, the local user records in readLocalUserInfo and the
     * "syncinfo_userinfo" value in getSyncUserInfo.
     */
    private static final String cipherKey = XorDecoder.xorDecode(new byte[]{-98, -100, -99, -107, -37, -55, -100, -101, -99, -107, -56, -61, -50, -55, -33, -40}, new byte[]{-84});

    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed object.
     */
    private static volatile LoginUpgradeHelper instance;
    private LoginUpgradeHelper() {}

    private void log(String msg) {
        AccountHelper.log("LoginLaunchAtomicUtil: "  + msg);
    }

    /**
     * The second null check inside the lock keeps two racing threads from each creating an
     * instance.
     */
    public static LoginUpgradeHelper getInstance() {
        if (instance == null) {
            synchronized (LoginUpgradeHelper.class) {
                if (instance == null) {
                    instance = new LoginUpgradeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 读取旧版本本地保存的用户信息
     */
    private UserInfo readLocalUserInfo(){
        UserInfo userInfo = null;
        try {
            // The "login_user_info_current" record takes priority, and "login_user_info" is read
            // only when it is empty.
            String userInfoV2 = SharedPreferencesUtil.getInstance().getString("login_user_info_current","");
            if(TextUtils.isEmpty(userInfoV2)){
                userInfoV2 = SharedPreferencesUtil.getInstance().getString("login_user_info","");
            }
            if (!userInfoV2.equals("")) {
                // Any exception from decryption or Gson parsing is caught below, and the method
                // then returns whatever userInfo held at that point, null if parsing never
                // finished.
                String decrypted = AesCipher.decrypt(userInfoV2, cipherKey, "0000000000000000");
                log("getUserInfo1_0: " + (decrypted == null ? 0 : decrypted.length()));
                userInfo = new Gson().fromJson(decrypted, UserInfo.class);
            } else {
                userInfo = null;
            }
            //如果不支持游客登录，且老版本是游客跳过
            if (userInfo != null && userInfo.type == UserInfo.UserType.TOURIST
                    && !LoginAdapterManager.getInstance().getAppLoginType().contains("0")) {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 首次升级登录：3.0已登录或2.0已有token时不处理，否则依次按1.5、1.0的数据进行升级
     */
    public void checkFirstLoginUpgrade() {
        // Checks run in order: 3.0 success flag, then current token, then synced info, then the
        // local legacy record. Only the last one sends a request.
        if (!SharedPreferencesUtil.getInstance().getBoolean("account_login3_success", false)) {
            if (TextUtils.isEmpty(AccountProcessor.getInstance().getToken())) {
                if (hasSyncedUserInfo()) {
                    log("首次升级,旧版本1.5");
                    //1.5 升级
                } else {
                    //1.0升级
                    if (!upgradeFromLocalUser()) {
                        return;
                    }
                    log("首次升级,旧版本1.0");
                }
            } else {
                log("首次升级,旧版本2.0");
                //2.0升级 已有token
            }
        } else {
            //3.0 已登录
            log("登录3.0");
        }
    }

    /**
     * 根据当前账号数据构建UserInfo
     */
    public UserInfo buildUserInfo() {
        // Returns null when AccountProcessor has no bean, and otherwise always returns a UserInfo,
        // possibly with only authCredential set.
        LoginDateBean userInfoBean = AccountProcessor.getInstance().getUserInfoBean();
        if (userInfoBean == null) {
            return null;
        }
        LoginUserInfo userInfo = userInfoBean.getUserInfo();
        List<LoginAccountInfo> accountInfo = userInfoBean.getAccountInfo();
        UserInfo info = new UserInfo();
        info.authCredential = userInfoBean.getAuthCredential();

        if (userInfo != null) {
            info.nickName = userInfo.getUserName();
            info.userName = userInfo.getUserName();
            info.icon = userInfo.getIcon();
            info.openId = userInfo.getOpenId();
            // userId mirrors openId here and is replaced by deviceId only for a visitor with an
            // empty openId.
            info.userId = userInfo.getOpenId();
            // loginType and type are set only when accountInfo has an entry. loginType comes from
            // the first entry, and type needs a non-empty userType. For example, userType "4" maps
            // to SDK, while an empty userType leaves type unset.
            if (accountInfo != null && !accountInfo.isEmpty()) {
                info.loginType = accountInfo.get(0).getLoginType();
                if (!TextUtils.isEmpty(userInfo.getUserType())) {
                    switch (userInfo.getUserType()) {
                        case "1"://微信
                            info.type = UserInfo.UserType.WECHAT;
                            break;
                        case "2"://QQ
                            info.type = UserInfo.UserType.QQ;
                            break;
                        case "3"://facebook
                            info.type = UserInfo.UserType.FACEBOOK;
                            break;
                        case "5": //Line
                            info.type = UserInfo.UserType.LINE;
                            break;
                        case "7": //GOOGLE
                            info.type = UserInfo.UserType.GOOGLE;
                            break;
                        case "8"://Google Game Service
                            info.type = UserInfo.UserType.GOOGLE_GAME_SERVICE;
                            break;
                        default:
                            info.type = UserInfo.UserType.SDK;
                            break;
                    }
                }
            }
            // The visitor flag overrides any type chosen above, even when accountInfo was empty.
            if (userInfo.isVisitorFlag()) {
                if (TextUtils.isEmpty(info.userId)) {
                    //没有userId,选择deviceID 游客
                    info.userId = userInfo.getDeviceId();
                }
                info.type = UserInfo.UserType.TOURIST;
            }
        }
        return info;
    }

    /**
     * 1.0 版本升级
     */
    private void upgradeLegacyAccount(UserInfo userInfo) {
        // Maps the legacy account type to a subType for a type-2 upgrade request. APP uses the
        // literal 6, and any type not listed, such as SDK, gets 0.
        int subType;
        if (userInfo.type == UserInfo.UserType.WECHAT) {
            subType = LoginFormat.WT.getSubType();
        } else if (userInfo.type == UserInfo.UserType.QQ) {
            subType = LoginFormat.QQ.getSubType();
        } else if (userInfo.type == UserInfo.UserType.FACEBOOK) {
            subType = LoginFormat.FB.getSubType();
        } else if (userInfo.type == UserInfo.UserType.LINE) {
            subType = LoginFormat.LINE.getSubType();
        } else if (userInfo.type == UserInfo.UserType.APP) {
            subType = 6;
        } else if (userInfo.type == UserInfo.UserType.GOOGLE) {
            subType = LoginFormat.GOOGLE.getSubType();
        } else if (userInfo.type == UserInfo.UserType.GOOGLE_GAME_SERVICE) {
            subType = LoginFormat.GOOGLE_GAME_SERVICE.subType;
        } else {
            subType = 0;
        }
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("type", 2);
        map.put("subType", subType);
        map.put("openId", userInfo.openId);
        map.put("name", userInfo.userName);
        map.put("icon", userInfo.icon);
        map.put("unionId", userInfo.unionId);
        log(" name :" + userInfo.userName);
        log(" icon :" + userInfo.icon);
        log(" openId :" + userInfo.openId);
        // The empty openId makes onSuccess keep the openId the server returns.
        requestUpgradeLogin(map, "");
    }

    /**
     * 请求升级
     */
    private void requestUpgradeLogin(HashMap<String, Object> map, final String openId) {
        // The callbacks only log on offline or failure. On success, a non-empty openId replaces
        // the returned user's openId before the result is stored, so a migrated tourist keeps the
        // legacy identifier.
        LoginNetUtils.getInstance().loginVersionV3(false, map,
                new LoginCallbackV3() {
                    @Override
                    public void offLine() {
                        log("升级首次登录token失效");
                    }

                    @Override
                    public void onFail(String msg, String err) {
                        log("升级首次登录失败 code" + err + " msg " + msg);
                    }

                    @Override
                    public void onSuccess(LoginResultBean resultBean) {
                        log("升级首次登录成功");
                        if(!TextUtils.isEmpty(openId)){
                            LoginDateBean data = resultBean.getData();
                            if (data != null) {
                                LoginUserInfo userInfo = data.getUserInfo();
                                if (userInfo != null) {
                                    userInfo.setOpenId(openId);
                                }
                            }
                        }
                        AccountProcessor.getInstance().updateUserInfo(resultBean);
                    }
                });
    }

    /**
     * 是否存在sync用户信息
     */
    private boolean hasSyncedUserInfo() {
        // True when the decrypted sync map has at least one entry. It is always false once the 3.0
        // success flag is set, because getSyncUserInfo then caches an empty map.
        return !getSyncUserInfo().isEmpty();
    }

    /**
     * Returns true as soon as a request is sent. The network result arrives later through the
     * callback and does not affect this value.
     */
    private boolean upgradeFromLocalUser() {
        UserInfo userInfo = readLocalUserInfo();
        if (userInfo != null) {
            if (userInfo.type == UserInfo.UserType.TOURIST) {
                // A tourist upgrade sends type 5 with subType 0 and no profile fields. The legacy
                // userId is passed so it replaces the returned openId.
                HashMap<String, Object> map = new HashMap<>();
                map.put("type", 5);
                map.put("subType", 0);
                requestUpgradeLogin(map,userInfo.userId);
            } else {
                upgradeLegacyAccount(userInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * null means not loaded yet. After the first getSyncUserInfo call it is never null, so the
     * preferences are read at most once.
     */
    private Map<String, Object> syncUserInfo;

    public Map<String, Object> getSyncUserInfo() {
        if (syncUserInfo == null) {
            // Once a 3.0 login has succeeded, the legacy sync data is ignored and an empty map is
            // cached.
            if (SharedPreferencesUtil.getInstance().getBoolean("account_login3_success", false)) {
                syncUserInfo = new HashMap<>();
                return syncUserInfo;
            }
            log("getUserInfo");
            String userInfo = UserApp.getSharePrefParamValue(UserApp.curApp(), "syncinfo_userinfo", "");
            userInfo = AesCipher.decrypt(userInfo, cipherKey, "0000000000000000");
            log("userInfo:" + (userInfo == null ? 0 : userInfo.length()));
            // A decryption result that is null or empty also caches an empty map.
            if (TextUtils.isEmpty(userInfo)) {
                syncUserInfo = new HashMap<>();
                return syncUserInfo;
            }
            try {
                // Parses into a raw Map, so values keep Gson's default types. Malformed JSON falls
                // back to an empty map.
                syncUserInfo = new Gson().fromJson(userInfo, Map.class);
            } catch (Exception e) {
                syncUserInfo = new HashMap<>();
            }
            log("syncInfoUserInfo:" + syncUserInfo.size());
        }
        return syncUserInfo;
    }

    /**
     * Clearing keeps the map object non-null, so later getSyncUserInfo calls return it empty and
     * do not reload from preferences.
     */
    public void clearSyncUserInfo() {
        if (syncUserInfo != null) {
            syncUserInfo.clear();
        }
    }
}
