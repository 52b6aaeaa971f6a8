package callback;

import org.json.JSONObject;

/**
 * Result of one request to the account server: code "0" (the whole answer), another code (its
 * msg and code), or "-99" (the token is no longer valid). The tag is the caller's, e.g. the data key.
 */
public interface LoginCallback2 {
    void serverSuccess(JSONObject data, String tag);

    void serverFail(String msg, String code, String tag);

    void userOffLine(String tag);
}
