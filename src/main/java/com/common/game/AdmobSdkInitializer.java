package com.common.game;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.common.common.act.v2.ActLifecycleProxy;

import apt.Environment2;

import java.util.HashMap;
import java.util.List;

/**
 * The game env: takes the SDK's callbacks from CallbackDispatcher and hands them to the engine.
 */
public class AdmobSdkInitializer implements Environment2 {
    private static AdmobSdkInitializer instance;

    public static synchronized AdmobSdkInitializer getInstance() {
        if (instance == null) {
            instance = new AdmobSdkInitializer();
        }
        return instance;
    }

    /** The host activity the game runs in, or null before it is created. */
    public Activity getAct() {
        return ActLifecycleProxy.getInstance().getHostActivity();
    }

    /**
     * The engine's GL view; callbacks for a C game are queued onto its thread.
     */
    public GLSurfaceView getGameGLSurfaceView() {
        return EngineBridge.getGLSurfaceView();
    }

    public String commonCallbackByMap(String type, HashMap map) {
        return EngineBridge.commonCallbackByMap(type, map);
    }

    public void commonCallbackByList(String type, List list) {
        EngineBridge.commonCallbackByList(type, list);
    }
}
