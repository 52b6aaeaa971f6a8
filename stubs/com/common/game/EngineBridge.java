package com.common.game;

import android.opengl.GLSurfaceView;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game engine's native bridge (the engine's JNI library). It logs each callback the
 * game receives, id and payload, and answers the SDK's native calls: type "3" encodes the given
 * data for the server (Base64 of its UTF-8 bytes). There is no engine and so no GL view here.
 */
public final class EngineBridge {
    public static final String TAG = "GAME";

    private EngineBridge() {
    }

    public static GLSurfaceView getGLSurfaceView() {
        return null;
    }

    public static String commonCallbackByMap(String type, Map map) {
        Log.i(TAG, "callback " + type + " " + map);
        return "";
    }

    public static void commonCallbackByList(String type, List list) {
        Log.i(TAG, "callback " + type + " " + list);
    }

    public static Object jniCall(String type, Object data) {
        if ("3".equals(type) && data != null) {
            return Base64.encodeToString(String.valueOf(data).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        return "";
    }

    public static boolean sendDataByClient(String onlyKey, String type, String data, int dataType) {
        Log.i(TAG, "client data " + onlyKey + " " + type + " " + data);
        return true;
    }

    public static String sendAndRecvByClient(String onlyKey, String type, String data, int dataType) {
        Log.i(TAG, "client request " + onlyKey + " " + type + " " + data);
        return "";
    }
}
