/*
 * Routes Android activity lifecycle, input and result callbacks from a host activity to a template
 * object that is loaded by reflection. The single shared instance holds the host activity, its
 * saved state and the template. `create()` runs the template's onCreate straight away, then queues
 * start, resume and focus on the main looper. Only after the focus step has run does
 * `activeTemplate` become set, so each `dispatchX` method before that runs the caller's fallback.
 * After that, the template receives the event together with that fallback.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import apt.ActHolder;
import apt.Callback;
import apt.Environment2;
import apt.NotifyListener;
import com.common.common.act.v2.template.ActTemplate;

public class ActLifecycleProxy {
    /**
     * Shared instance read by `getInstance()`; `attach` replaces it with a fresh object for each
     * new host activity.
     */
    private static ActLifecycleProxy instance;
    /**
     * Starts true and becomes false only when `setEnv` receives a `Context`; nothing in this class
     * sets it back to true.
     */
    private boolean standalone = true;
    private Environment2 env;
    /**
     * Template built by `initTemplate`; `postStart`, `postResume` and `postFocus` call it directly
     * without checking `activeTemplate`.
     */
    private ActTemplate template;
    private Activity activity;
    private Bundle savedState;
    /**
     * Stays null until `postFocus` copies `template` here; every `dispatchX` method tests this
     * field, not `template`.
     */
    private ActTemplate activeTemplate;

    private ActLifecycleProxy() {
    }

    /**
     * Creates the instance lazily on the first call. Any later `attach` swaps it out, so callers
     * should not cache the returned object across activities.
     */
    public static ActLifecycleProxy getInstance() {
        if (instance == null) {
            instance = new ActLifecycleProxy();
        }
        return instance;
    }

    /**
     * Tells the old template it is detached, then builds a new instance. The new instance carries
     * over no template, env or standalone flag, so `create()` must load the template again and
     * `setEnv` must be called again.
     */
    static void attach(Activity activity, Bundle savedInstanceState) {
        if (null != instance && null != instance.template) {
            instance.template.onDetachedFromActivity();
        }
        instance = new ActLifecycleProxy();
        instance.activity = activity;
        instance.savedState = savedInstanceState;
    }

    /**
     * 可为null
     */
    public ActHolder getPlaceholder() {
        // Always returns null here.
        return null;
    }

    public Environment2 getEnv() {
        return env;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public boolean isStandalone() {
        return standalone;
    }

    /**
     * Reflection failures and a class that is not an `ActTemplate` are caught, printed and turned
     * into a null return. Other exceptions thrown while building the object are not caught here.
     */
    ActTemplate createTemplate(String className) {
        try {
            return (ActTemplate) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void initTemplate(Application application) {
        // The class name is the application package plus ".GameAct"; for a package "a.b" it loads
        // "a.b.GameAct" through its no-argument constructor.
        template = createTemplate(application.getPackageName() + ".GameAct");
        if (template == null) {
            // A null from `createTemplate` is turned into an unchecked exception, so a missing
            // template stops startup instead of failing later on a null template.
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }
        // The template asks for layouts through this listener, which forwards them to the host
        // activity's setContentView.
        template.setNotifyState(new NotifyListener() {
            @Override
            public void setContentView(View view) {
                ActLifecycleProxy.this.setContentView(view);
            }

            @Override
            public void setContentViewId(int layoutResID) {
                ActLifecycleProxy.this.setContentViewId(layoutResID);
            }

            @Override
            public void onDetach() {

            }
        });
    }


    public void setEnv(Environment2 env) {
        // Only an env that is also a `Context` marks the proxy as not standalone.
        if (env instanceof Context) {
            standalone = false;
        }
        this.env = env;
    }

    public void create() {
        if (template == null) {
            // Loads the template on first use from the host activity's application, which `attach`
            // must already have set.
            initTemplate(activity.getApplication());
        }
        // onCreate runs at once with the bundle given to `attach`; the callback passed in does
        // nothing and returns null.
        template.onCreate(savedState, ActLifecycleProxy::nullCreateResult);

        // Posted tasks run in queue order after the current main-thread message, giving start,
        // then resume, then focus. `activeTemplate` is set only once the third task runs.
        final Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(this::postStart);
        handler.post(this::postResume);
        handler.post(this::postFocus);
    }

    //=======================================================//
    //================== 代理layout =========================//
    //=======================================================//
    private Activity getActivityOrNull() {
        // Returns the host activity or null; the layout setters below then do nothing when no
        // activity is attached.
        if (activity != null) {
            return activity;
        }
        return null;
    }

    private void setContentViewId(int layoutResID) {
        final Activity activityOrNull = getActivityOrNull();
        if (activityOrNull != null) activityOrNull.setContentView(layoutResID);
    }

    private void setContentView(View view) {
        Activity activityOrNull = getActivityOrNull();
        if (activityOrNull != null) activityOrNull.setContentView(view);
    }


    //=======================================================//
    //================== 代理 act 方法 =========================//
    //=======================================================//

    public void dispatchStart(Callback<Object> fallback) {
        // Every `dispatchX` method follows the same pattern. With an active template, the template
        // receives the fallback and may call it. Otherwise the fallback runs directly, which is
        // what happens between `create()` and the posted focus step.
        if (activeTemplate != null) {
            activeTemplate.onStart(fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchResume(Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onResume(fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchPause(Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onPause(fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchStop(Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onStop(fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchDestroy(Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onDestroy(fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchConfigurationChanged(@NonNull Configuration newConfig, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onConfigurationChanged(newConfig, fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchSaveInstanceState(Bundle outState, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onSaveInstanceState(outState, fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchRestoreInstanceState(Bundle savedInstanceState, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onRestoreInstanceState(savedInstanceState, fallback);
        } else {
            fallback.fallback();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev, Callback<Boolean> fallback) {
        // Boolean variants return whatever the template returns, or the fallback's own result when
        // no template is active.
        if (activeTemplate != null) return activeTemplate.dispatchTouchEvent(ev, fallback);
        return fallback.fallback();
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event, Callback<Boolean> fallback) {
        if (activeTemplate != null) return activeTemplate.onGenericMotionEvent(event, fallback);
        return fallback.fallback();
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event, Callback<Boolean> fallback) {
        if (activeTemplate != null) return activeTemplate.onKeyDown(keyCode, event, fallback);
        return fallback.fallback();
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event, Callback<Boolean> fallback) {
        if (activeTemplate != null) return activeTemplate.onKeyUp(keyCode, event, fallback);
        return fallback.fallback();
    }

    public void dispatchWindowFocusChanged(boolean hasFocus, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onWindowFocusChanged(hasFocus, fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onActivityResult(requestCode, resultCode, data, fallback);
        } else {
            fallback.fallback();
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event, Callback<Boolean> fallback) {
        if (activeTemplate != null) return activeTemplate.dispatchKeyEvent(event, fallback);
        return fallback.fallback();
    }

    public boolean dispatchOnTouchEvent(MotionEvent event, Callback<Boolean> fallback) {
        if (activeTemplate != null) return activeTemplate.onTouchEvent(event, fallback);
        return fallback.fallback();
    }

    public void dispatchPointerCaptureChanged(boolean hasCapture, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onPointerCaptureChanged(hasCapture, fallback);
        }
    }

    public void dispatchLowMemory(Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onLowMemory(fallback);
        } else {
            fallback.fallback();
        }
    }


    public void dispatchBackPressed(Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onBackPressed(fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchNewIntent(Intent intent, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onNewIntent(intent, fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchTrimMemory(int level, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onTrimMemory(level, fallback);
        } else {
            fallback.fallback();
        }
    }


    public void dispatchRestart(Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onRestart(fallback);
        } else {
            fallback.fallback();
        }
    }

    public void dispatchRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, Callback<Object> fallback) {
        if (activeTemplate != null) {
            activeTemplate.onRequestPermissionsResult(requestCode, permissions, grantResults, fallback);
        } else {
            fallback.fallback();
        }
    }

    /**
     * Uses `template`, not `activeTemplate`, because `activeTemplate` is still null while this
     * queued step runs.
     */
    private void postStart() {
        template.onStart(ActLifecycleProxy::nullStartResult);
    }

    private void postResume() {
        template.onResume(ActLifecycleProxy::nullResumeResult);
    }

    // After the initial focus callback, lifecycle events are forwarded to the template
    private void postFocus() {
        // Focus is reported as gained (true) before the template becomes active, so no duplicate
        // window-focus dispatch reaches it through this proxy first.
        template.onWindowFocusChanged(true, ActLifecycleProxy::nullFocusResult);
        activeTemplate = template;
    }

    /**
     * Each of these four methods returns null; they serve as fallbacks for the template's own
     * creation-time calls.
     */
    private static Object nullCreateResult() {
        return null;
    }

    private static Object nullStartResult() {
        return null;
    }

    private static Object nullResumeResult() {
        return null;
    }

    private static Object nullFocusResult() {
        return null;
    }
}
