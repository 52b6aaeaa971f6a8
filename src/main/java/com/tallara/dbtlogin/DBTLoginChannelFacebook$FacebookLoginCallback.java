package com.tallara.dbtlogin;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.QG;
import com.facebook.login.pMuEo;

/**
 * Receives the login outcome. Errors end the login with "fail" and cancel ends it with "cancel",
 * while success first requests the profile.
 */
class DBTLoginChannelFacebook$FacebookLoginCallback implements QG<pMuEo> {
    final LoginCallback callback;

    final DBTLoginChannelFacebook channel;

    DBTLoginChannelFacebook$FacebookLoginCallback(DBTLoginChannelFacebook facebookChannel, LoginCallback loginCallback) {
        super();
        channel = facebookChannel;
        callback = loginCallback;
    }

    @Override
    public void WswF(FacebookException error) {
        if(error != null) {
            DBTLogger.log("\u767B\u5F55\u5931\u8D25\uFF1Acode:" + error.getMessage());
        } else {
            DBTLogger.log("\u767B\u5F55\u5931\u8D25\uFF1Acode: null");
        }
        callback.doFinish("fail", "登录失败");
    }

    @Override
    public void onSuccess(pMuEo loginResult) {
        DBTLogger.log("DBTLoginChannelFacebook---login---onSuccess---loginResult:" + loginResult.toString());
        if (loginResult != null) {
            // Success is not reported here. ProfileRequestCallback reports it once the profile
            // request answers.
            GraphRequest request = GraphRequest.Top(loginResult.WswF(),
                    new DBTLoginChannelFacebook$FacebookLoginCallback$ProfileRequestCallback(this, loginResult));
            request.mg();
        } else {
            DBTLogger.log("登录失败：loginResult: null");
            callback.doFinish("fail", "登录失败");
        }
    }

    @Override
    public void onCancel() {
        DBTLogger.log("登录取消");
        // Cancel is reported as "cancel", not "fail", so callers can tell the two apart.
        callback.doFinish("cancel", "user cancel");
    }
}
