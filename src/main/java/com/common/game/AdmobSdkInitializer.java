package com.common.game;

import android.opengl.GLSurfaceView;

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
