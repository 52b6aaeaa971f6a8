/*
 * Runs Facebook login for the login activity and turns the result into UserInfo JSON. login checks
 * that the host app configures the Facebook app id and login scheme string resources. It then
 * registers a FacebookLoginCallback on a new CallbackManager and asks for public_profile. The SDK
 * answers only after the host forwards its activity result to onActivityResult, which feeds that
 * CallbackManager. On success, a Graph "me" request fetches the profile; ProfileRequestCallback
 * converts it with convertToUserInfo and reports success. Errors, cancels and empty responses are
 * reported as "fail" or "cancel" through the same LoginCallback.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@Keep
public class DBTLoginChannelFacebook implements LoginChannel {

    /**
     * Stored so that convertToUserInfo can report a parse failure; the nested listener classes
     * hold their own reference.
     */
    private LoginCallback callback;

    /**
     * A new manager is made on each login call and stays null before the first one, so
     * onActivityResult passes nothing on before login has started.
     */
    private CallbackManager mFaceBookCallBack;

    @Override
    public void login(Activity activity, String gateway, String payWay, LoginCallback loginCallback) {
        // Without a callback the outcome can't be reported, so login does nothing at all.
        if(loginCallback == null) {
            DBTLogger.logInfo("接受facebook接口的回调为空");
            return ;
        }
        callback = loginCallback;
        // The app id is looked up by resource name at run time, so it comes from the host app's
        // resources.
        int fb_app_id = activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName());
        String appId = activity.getString(fb_app_id);
        // A value of "1" is treated like an empty one, as not configured: a toast is shown and the
        // flow fails before any SDK call.
        if (TextUtils.isEmpty(appId) || "1".equals(appId)) {
            String errMsg = "没有配置facebook_app_id!!!";
            UserApp.showToast(activity, errMsg);
            loginCallback.doFinish("fail", errMsg);
            return ;
        }
        int fb_login_protocol_resid = activity.getResources().getIdentifier("fb_login_protocol_scheme", "string", activity.getPackageName());
        String fb_login_protocol = activity.getString(fb_login_protocol_resid);
        if (TextUtils.isEmpty(fb_login_protocol) || "1".equals(fb_login_protocol)) {
            String errMsg = "没有配置fb_login_protocol_scheme!!!";
            UserApp.showToast(activity, errMsg);
            loginCallback.doFinish("fail", errMsg);
            return ;
        }
        DBTLogger.log("DBTLoginChannelFacebook---login---fbAppId:" + appId + ",fbSchemeId:" + fb_login_protocol);

        // onActivityResult feeds only the most recent manager, so the listener registered here is
        // the one that receives this attempt's result.
        mFaceBookCallBack = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFaceBookCallBack,new FacebookLoginCallback(this, loginCallback));
        // Only public_profile is asked for, and convertToUserInfo reads only the name field of the
        // returned profile.
        List<String> permissions = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    @Override
    public void logout(Activity activity) {
        DBTLogger.log("DBTLoginChannelFacebook---logout");
        LoginManager.getInstance().logOut();
    }

    /**
     * Facebook results arrive through onActivityResult, so this hook has nothing to do.
     */
    @Override
    public void onNewIntent(Activity activity, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.log("DBTLoginChannelFacebook---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        if(mFaceBookCallBack != null) {
            mFaceBookCallBack.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Sets nickName and userName to the profile name, and openId, userId and unionId to the
     * Facebook id. The icon is the Graph picture address for that id. If "name" is missing,
     * getString throws; the catch reports "fail", yet the JSON of the still-empty UserInfo is
     * returned.
     */
    final String convertToUserInfo(String userId, JSONObject resObject) {
        DBTLogger.log("DBTLoginChannelFacebook---convertToUserInfo---userId:" + userId);
        UserInfo userInfo = new UserInfo();
        try {
            String name = resObject.getString("name");
            userInfo.nickName = name;
            userInfo.icon = "http://graph.facebook.com/" + userId + "/picture?type=large";
            userInfo.openId = userId;
            userInfo.userName = name;
            userInfo.userId = userId;
            userInfo.unionId = userId;
        } catch(Exception e) {
            DBTLogger.log("获取用户信息失败：onComplete 解析数据异常");
            callback.doFinish("fail", "用户信息解析数据异常");
        }
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(userInfo);
        return json;
    }

    /**
     * Keeps the channel so the nested profile callback can reach convertToUserInfo, and keeps the
     * LoginCallback that the outcome goes to.
     */
    static class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        final LoginCallback callback;

        final DBTLoginChannelFacebook channel;

        FacebookLoginCallback(DBTLoginChannelFacebook facebookChannel, LoginCallback loginCallback) {
            super();
            channel = facebookChannel;
            callback = loginCallback;
        }

        @Override
        public void onError(FacebookException error) {
            // A null exception is handled too, and the flow still ends as "fail".
            if(error != null) {
                DBTLogger.log("\u767B\u5F55\u5931\u8D25\uFF1Acode:" + error.getMessage());
            } else {
                DBTLogger.log("\u767B\u5F55\u5931\u8D25\uFF1Acode: null");
            }
            callback.doFinish("fail", "登录失败");
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            DBTLogger.log("DBTLoginChannelFacebook---login---onSuccess---loginResult:" + loginResult.toString());
            if (loginResult != null) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new ProfileRequestCallback(this, loginResult));
                // The profile arrives later on ProfileRequestCallback, and the activity stays open
                // until it reports.
                request.executeAsync();
            } else {
                DBTLogger.log("登录失败：loginResult: null");
                callback.doFinish("fail", "登录失败");
            }
        }

        @Override
        public void onCancel() {
            DBTLogger.log("登录取消");
            // A cancel is reported as "cancel", not as "fail".
            callback.doFinish("cancel", "user cancel");
        }

        /**
         * Keeps the LoginResult because the user id is taken from its access token, not from the
         * profile JSON.
         */
        static class ProfileRequestCallback implements GraphRequest.GraphJSONObjectCallback {

            final LoginResult loginResult;

            final FacebookLoginCallback outer;

            ProfileRequestCallback(FacebookLoginCallback facebookLoginCallback, LoginResult result) {
                super();
                outer=facebookLoginCallback;
                loginResult = result;
            }

            @Override
            public void onCompleted(JSONObject resObject, GraphResponse response) {
                // A null profile object means the Graph request failed, and it is reported as a
                // login failure.
                if(resObject!=null) {
                    String userInfo = outer.channel.convertToUserInfo(loginResult.getAccessToken().getUserId(),resObject);
                    outer.callback.doFinish("success",userInfo);
                } else {
                    DBTLogger.log("获取用户信息失败：loginResult: null");
                    outer.callback.doFinish("fail","登录失败");
                }
            }
        }
    }
}
