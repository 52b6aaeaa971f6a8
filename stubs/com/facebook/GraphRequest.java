package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request, under the names the code calls it by:
 * {@code Top} makes the "me" request of a token, {@code mg} runs it; the answer comes on the main
 * looper. The profiles are what a test gives ({@link #profiles}, user id to the "me" object); a
 * user without one is answered with no object.
 */
public class GraphRequest {
    public static final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    private final AccessToken token;
    private final Sd callback;

    private GraphRequest(AccessToken token, Sd callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest Top(AccessToken token, Sd callback) {
        return new GraphRequest(token, callback);
    }

    public void mg() {
        JSONObject me = profiles.get(token.getUserId());
        new Handler(Looper.getMainLooper()).post(() -> callback.WswF(me, new GraphResponse()));
    }

    /** The answer of a request for one object. */
    public interface Sd {
        void WswF(JSONObject object, GraphResponse response);
    }
}
