/*
 * A page template receives the host activity's lifecycle, result and input calls, and each call
 * comes with a Callback that runs the host's own handling. A subclass overrides a method to
 * replace, wrap or skip that handling, and the boolean methods return whatever the chosen path
 * yields. Content and detach calls go out through the NotifyListener set by setNotifyState, and
 * finish reaches the host through the ActLifecycleProxy singleton.
 */
package com.common.common.act.v2.template;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import apt.Callback;
import apt.NotifyListener;
import com.common.common.act.v2.ActLifecycleProxy;

/**
 * Base of the page template that the host activity loads. Each call gets the host's own handling
 * as a fallback; by default the template runs it.
 */
public abstract class ActTemplate {
    /**
     * Link back to the host. Until setNotifyState gives one, setContentView and
     * onDetachedFromActivity do nothing.
     */
    private NotifyListener notifyListener;

    /**
     * Passing null turns the forwarding off again.
     */
    public void setNotifyState(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /**
     * The view is not kept here; the listener decides where it goes.
     */
    public void setContentView(View view) {
        if (notifyListener != null) notifyListener.setContentView(view);
    }

    public void setContentView(int layoutResID) {
        if (notifyListener != null) notifyListener.setContentViewId(layoutResID);
    }

    public void onDetachedFromActivity() {
        if (notifyListener != null) notifyListener.onDetach();
    }

    /**
     * Finishes the activity the proxy holds, not one the template owns. The proxy must hold a host
     * activity when this is called.
     */
    public void finish() {
        ActLifecycleProxy.getInstance().getHostActivity().finish();
    }

    /**
     * An override that never calls fallback.fallback() keeps the host's own onCreate from running.
     * The same holds for each void callback below.
     */
    public void onCreate(Bundle savedInstanceState, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onStart(Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onRestart(Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onResume(Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onPause(Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onStop(Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onDestroy(Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onLowMemory(Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onTrimMemory(int level, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onBackPressed(Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onNewIntent(Intent intent, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onConfigurationChanged(Configuration newConfig, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onSaveInstanceState(Bundle outState, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onWindowFocusChanged(boolean hasFocus, Callback<Object> fallback) {
        fallback.fallback();
    }

    public void onPointerCaptureChanged(boolean hasCapture, Callback<Object> fallback) {
        fallback.fallback();
    }

    /**
     * The boolean callbacks return the fallback's answer. An override that returns without calling
     * it decides on its own whether the event counts as handled.
     */
    public boolean dispatchTouchEvent(MotionEvent ev, Callback<Boolean> fallback) {
        return fallback.fallback();
    }

    public boolean onTouchEvent(MotionEvent event, Callback<Boolean> fallback) {
        return fallback.fallback();
    }

    public boolean onGenericMotionEvent(MotionEvent event, Callback<Boolean> fallback) {
        return fallback.fallback();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, Callback<Boolean> fallback) {
        return fallback.fallback();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, Callback<Boolean> fallback) {
        return fallback.fallback();
    }

    public boolean dispatchKeyEvent(KeyEvent event, Callback<Boolean> fallback) {
        return fallback.fallback();
    }
}
