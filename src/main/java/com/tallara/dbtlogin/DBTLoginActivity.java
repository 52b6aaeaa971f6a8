/*
 * Hosts a third-party login flow on a blank, tappable view and reports one result back to
 * DBTLogger. onCreate reads JSON login parameters from the launching intent, gets a LoginChannel
 * from DBTLogger for DBTLogger.loginType, and starts it with this activity as both host and
 * callback. Activity results and new intents are passed on to that channel. The channel ends the
 * flow through doFinish, which acts only once and closes the activity. A tap at least two seconds
 * after coming back from a pause counts as the user giving up.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.common.common.login.LoginHelper;

public class DBTLoginActivity extends Activity implements LoginCallback {
    private LoginChannel loginChannel;
    /**
     * Guards doFinish so only the first outcome reaches DBTLogger, since the channel and the tap
     * handler can both report.
     */
    private boolean finished;
    /**
     * paused is cleared only in onCreate, so resumeTime is stamped only on resumes that follow a
     * pause; while resumeTime is 0, taps do nothing.
     */
    private boolean paused = false;
    private long resumeTime = 0L;

    @Override
    public void doFinish(String result, String msg) {
        // Later calls return without logging or notifying, so a channel result that arrives after
        // a tap cancel is dropped.
        if(finished)
            return;
        finished = true;
        DBTLogger.log("DBTLoginActivity---doFinish---result:" + result + ",errMsg:" + msg);
        DBTLogger.getInstance().onLoginFinish(result, msg);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.log("DBTLoginActivity---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        if(loginChannel != null) {
            // Channels that start another activity for a result, such as Google's sign-in screen
            // or Facebook's login, get their answer only through this forwarding.
            loginChannel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBTLogger.log("DBTLoginActivity---onCreate");
        paused = false;
        finished = false;
        // A saved state means the activity was recreated, and the new instance holds no channel,
        // so the flow ends at once with an "unknown" result instead of restarting login.
        if(savedInstanceState != null) {
            doFinish("unknown","");
        } else {
            String login = getIntent().getStringExtra(LoginHelper.EXTRA_LOGIN);
            DBTLogger.log("DBTLoginActivity---onCreate---data:" + login);
            if (!TextUtils.isEmpty(login)) {
                loginChannel = DBTLogger.getLoginChannel(DBTLogger.loginType);
                Gson gson = new Gson();
                // The extra holds LoginHelper.LoginParams as JSON; only gateway and payWay go on
                // to the channel.
                LoginHelper.LoginParams params = gson.fromJson(login, LoginHelper.LoginParams.class);
                loginChannel.login(this, params.getGateway(), params.getPayWay(), this);
            } else {
                DBTLogger.logInfo("跳转登录页面数据为空");
                doFinish("fail", "intent login is empty");
            }
        }
        // A bare View is the whole UI, and its click listener turns a tap into a cancel.
        View v = new View(this);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                DBTLogger.log("onClick---resumeTime:" + resumeTime + ",currentTime:" + currentTime);
                if(resumeTime == 0L) {
                    return ;
                }
                // With resumeTime at 1000 ms, a tap at 2500 is ignored and a tap at 3000 ends the
                // flow as "fail".
                if(System.currentTimeMillis() - resumeTime >= 2000L) {
                    doFinish("fail", "用户取消登录");
                }
            }
        });
        setContentView(v);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DBTLogger.log("DBTLoginActivity---onNewIntent");
        super.onNewIntent(intent);
        if(loginChannel != null) {
            loginChannel.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DBTLogger.log("DBTLoginActivity---onPause");
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBTLogger.log("DBTLoginActivity---onResume");
        // Resumes without an earlier pause, such as the first one after onCreate, leave resumeTime
        // unchanged.
        if(paused == true){
            resumeTime = System.currentTimeMillis();
        }
    }

}
