package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request: {@code newMeRequest} makes the "me" request
 * of a token, {@code executeAsync} runs it; the answer comes on the main looper. The profiles are what a test gives ({@link #profiles}, user id to the "me" object); a
 * user without one is answered with no object.
 */
public class GraphRequest {
    public static final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void executeAsync() {
        JSONObject me = profiles.get(token.getUserId());
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }

    /** The answer of a request for one object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
