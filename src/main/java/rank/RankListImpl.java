/*
 * Sends rank board calls as form POSTs to the "rank" host and reports each answer through an
 * IRanklistCallback. The public methods fill a parameter map, starting from board() when a call
 * names a board, and pass it to post(). post() drops null values, sends the map through the shared
 * Volley queue and turns the answer into a code and text. Callbacks run on whatever thread Volley
 * delivers on.
 */
package rank;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserAppHelper;
import com.common.common.net.HostManager;
import com.common.route.ranklist.IRanklistCallback;
import com.common.route.ranklist.RankListProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The rank list provider: the rank server ("rank") keeps the boards. Each call is answered with
 * code 1 and the server's data (JSON text), or 0 and the reason (the server's answer, or "" when
 * there is none).
 */
public class RankListImpl implements RankListProvider {

    @Override
    public void addRankData(String rankId, String levelId, String gameId, String userId, String nickName, String ext1, int score, IRanklistCallback callback) {
        Map<String, String> params = board(rankId, levelId, gameId);
        params.put("userId", userId);
        params.put("nickName", nickName);
        params.put("ext1", ext1);
        // The score is sent as decimal text, e.g. 120 becomes "120".
        params.put("score", String.valueOf(score));
        post("/rank/add", params, callback);
    }

    @Override
    public void queryRankList(String rankId, String levelId, String gameId, int page, int size, int type, String deviceId, String ext, IRanklistCallback callback) {
        Map<String, String> params = board(rankId, levelId, gameId);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.put("type", String.valueOf(type));
        params.put("deviceId", deviceId);
        params.put("ext", ext);
        post("/rank/list", params, callback);
    }

    @Override
    public void queryRank(String rankId, String deviceId, IRanklistCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("rankId", rankId);
        params.put("deviceId", deviceId);
        // Names only the board and device, with no level or game.
        post("/rank/query", params, callback);
    }

    @Override
    public void queryUserRankList(String rankId, String levelId, String gameId, int page, String size, String deviceId, IRanklistCallback callback) {
        Map<String, String> params = board(rankId, levelId, gameId);
        params.put("page", String.valueOf(page));
        // Size comes in as text here and is sent unchanged, unlike the int size of queryRankList.
        params.put("size", size);
        params.put("deviceId", deviceId);
        post("/rank/userList", params, callback);
    }

    /**
     * The three keys shared by every call that names a board, in a fresh mutable map the caller
     * adds to.
     */
    private static Map<String, String> board(String rankId, String levelId, String gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("rankId", rankId);
        params.put("levelId", levelId);
        params.put("gameId", gameId);
        return params;
    }

    private static void post(String path, Map<String, String> params, IRanklistCallback game) {
        // A null callback becomes a no-op, so the listeners below never need a null check.
        IRanklistCallback callback = game != null ? game : (code, result) -> { };
        // Parameters passed as null are removed, so none is sent with a null value.
        params.values().removeIf(value -> value == null);
        StringRequest request = new StringRequest(Request.Method.POST, HostManager.getInstance().getHost("rank") + path,
                answer -> {
                    try {
                        JSONObject json = new JSONObject(answer);
                        // Only code "0000" is success; {"code":"0000","data":{"r":1}} gives
                        // onResult(1, "{\"r\":1}"), since optString returns nested JSON as text.
                        if ("0000".equals(json.optString("code"))) {
                            callback.onResult(1, json.optString("data"));
                            return;
                        }
                    } catch (Exception e) {
                        // not the server's JSON: refused as it came
                    }
                    // Reached on any other code and on an answer that is not JSON, e.g. "busy"
                    // gives onResult(0, "busy").
                    callback.onResult(0, answer);
                },
                error -> callback.onResult(0, "")) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map to build the form body; it is the map already filtered of
                // nulls.
                return params;
            }
        };
        VolleySingleton.getInstance(UserAppHelper.getApplication()).addToRequestQueue(request);
    }
}
