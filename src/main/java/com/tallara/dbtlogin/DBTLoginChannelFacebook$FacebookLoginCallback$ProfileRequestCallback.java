package com.tallara.dbtlogin;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.pMuEo;

import org.json.JSONObject;

/**
 * Handles the profile request started after a successful login and ends the login with the user
 * JSON.
 */
class DBTLoginChannelFacebook$FacebookLoginCallback$ProfileRequestCallback implements GraphRequest.Sd {

    final pMuEo loginResult;

    final DBTLoginChannelFacebook$FacebookLoginCallback outer;

    DBTLoginChannelFacebook$FacebookLoginCallback$ProfileRequestCallback(DBTLoginChannelFacebook$FacebookLoginCallback facebookLoginCallback, pMuEo result) {
        super();
        outer=facebookLoginCallback;
        loginResult = result;
    }

    @Override
    public void WswF(JSONObject resObject, GraphResponse response) {
        // A null profile object ends the login with "fail" even though the login itself succeeded.
        if(resObject!=null) {
            String userInfo = outer.channel.convertToUserInfo(loginResult.WswF().getUserId(),resObject);
            outer.callback.doFinish("success",userInfo);
        } else {
            DBTLogger.log("获取用户信息失败：loginResult: null");
            outer.callback.doFinish("fail","登录失败");
        }
    }
}
