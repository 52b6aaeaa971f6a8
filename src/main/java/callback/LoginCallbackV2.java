package callback;

import org.json.JSONObject;

/**
 * User-data result by key: success gives the request's key (its tag) and the value the answer
 * holds for it; failure and a lost token give the key.
 */
public abstract class LoginCallbackV2 implements LoginCallback2 {
    public abstract void onSuccess(String key, String value);

    public abstract void onFail(String key);

    @Override
    public void serverSuccess(JSONObject data, String tag) {
        // the user data sits under the answer's (hidden, so blank) data key, as in the batch pull
        JSONObject values = data.optJSONObject("");
        onSuccess(tag, values == null ? "" : values.optString(tag));
    }

    @Override
    public void serverFail(String msg, String code, String tag) {
        onFail(tag);
    }

    @Override
    public void userOffLine(String tag) {
        onFail(tag);
    }
}
