/*
 * A launcher activity that sets itself up as the host for the game and then sends every later
 * callback through the ActLifecycleProxy singleton. Every override other than onCreate wraps its
 * super call in a lambda and passes it to the proxy's matching dispatch method. For callbacks that
 * return a boolean, the activity returns whatever the proxy returns. Configuration changes and
 * permission results also notify other helpers before the proxy is called.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.common.common.UserAppHelper;
import com.common.common.utils.CopyFileUtil;
import com.common.common.utils.LogUtil;
import com.common.game.AdmobSdkInitializer;

import app.config.OnlineConfig;
import app.privacy.GdprHelper;
import app.sdk.bridge.AnnouncementBridge;
import app.statistics.FirebaseHelper;

/**
 * The launcher activity. It hands itself and the game env to {@link ActLifecycleProxy}, which loads
 * the game's template, and forwards every callback through the proxy with its own as fallback.
 */
public class HostAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs directly rather than through the proxy, because the proxy is only
        // attached afterwards.
        super.onCreate(savedInstanceState);
        UserAppHelper.getInstance().setActivityContext(this);
        // attach runs before every getInstance call, both here and in the other overrides, which
        // all read the proxy's single instance.
        ActLifecycleProxy.attach(this, savedInstanceState);
        ActLifecycleProxy.getInstance().setEnv(AdmobSdkInitializer.getInstance());
        ActLifecycleProxy.getInstance().create();
        // The game is up: the online config's load state, held until now, goes to it.
        OnlineConfig.getInstance().markGameInitialized();
        // getExtras returns null when the intent carries no extras; the helper receives whatever
        // it returns.
        FirebaseHelper.receiveFcmMessage(getIntent().getExtras()); // opened from a push
        // The launcher's consent (where it is required the form shows; the region reaches the game).
        GdprHelper.showGdprInLauncher(this, (code, result, msg) ->
                LogUtil.log("HostAct", "consent in launcher: " + code + " " + result + " " + msg));
    }

    private ActLifecycleProxy proxy() {
        return ActLifecycleProxy.getInstance();
    }

    @Override
    protected void onStart() {
        // The super call is passed as a lambda that returns null, so void callbacks use the same
        // value-returning shape as the boolean ones. The super call only happens if the proxy
        // invokes the lambda.
        proxy().dispatchStart(() -> {
            super.onStart();
            return null;
        });
    }

    @Override
    protected void onRestart() {
        proxy().dispatchRestart(() -> {
            super.onRestart();
            return null;
        });
    }

    @Override
    protected void onResume() {
        proxy().dispatchResume(() -> {
            super.onResume();
            return null;
        });
    }

    @Override
    protected void onPause() {
        proxy().dispatchPause(() -> {
            super.onPause();
            return null;
        });
    }

    @Override
    protected void onStop() {
        proxy().dispatchStop(() -> {
            super.onStop();
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        proxy().dispatchDestroy(() -> {
            super.onDestroy();
            return null;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The announcement bridge is notified before dispatch, so it runs whether or not the proxy
        // invokes the super call.
        AnnouncementBridge.notifyConfigChanged();
        proxy().dispatchConfigurationChanged(newConfig, () -> {
            super.onConfigurationChanged(newConfig);
            return null;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle is saved only while this call lasts, so the super call and anything the proxy
        // writes to outState must happen before dispatch returns.
        proxy().dispatchSaveInstanceState(outState, () -> {
            super.onSaveInstanceState(outState);
            return null;
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        proxy().dispatchRestoreInstanceState(savedInstanceState, () -> {
            super.onRestoreInstanceState(savedInstanceState);
            return null;
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Whether the touch counts as handled is whatever the proxy returns, which can be the
        // super result from the lambda.
        return proxy().dispatchTouchEvent(ev, () -> super.dispatchTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return proxy().dispatchOnTouchEvent(event, () -> super.onTouchEvent(event));
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return proxy().dispatchGenericMotionEvent(event, () -> super.onGenericMotionEvent(event));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return proxy().dispatchKeyDown(keyCode, event, () -> super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return proxy().dispatchKeyUp(keyCode, event, () -> super.onKeyUp(keyCode, event));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return proxy().dispatchKeyEvent(event, () -> super.dispatchKeyEvent(event));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        proxy().dispatchWindowFocusChanged(hasFocus, () -> {
            super.onWindowFocusChanged(hasFocus);
            return null;
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        proxy().dispatchPointerCaptureChanged(hasCapture, () -> {
            super.onPointerCaptureChanged(hasCapture);
            return null;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        proxy().dispatchActivityResult(requestCode, resultCode, data, () -> {
            super.onActivityResult(requestCode, resultCode, data);
            return null;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The file-copy helper gets the permission result first and separately from the proxy, so
        // it receives every result whatever the proxy does.
        CopyFileUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        proxy().dispatchRequestPermissionsResult(requestCode, permissions, grantResults, () -> {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return null;
        });
    }

    @Override
    public void onLowMemory() {
        proxy().dispatchLowMemory(() -> {
            super.onLowMemory();
            return null;
        });
    }

    @Override
    public void onTrimMemory(int level) {
        proxy().dispatchTrimMemory(level, () -> {
            super.onTrimMemory(level);
            return null;
        });
    }

    @Override
    public void onBackPressed() {
        // Whether the default back action (finishing the activity) happens depends on the proxy
        // invoking the super call.
        proxy().dispatchBackPressed(() -> {
            super.onBackPressed();
            return null;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        proxy().dispatchNewIntent(intent, () -> {
            super.onNewIntent(intent);
            return null;
        });
    }
}
