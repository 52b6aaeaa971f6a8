/*
 * Talks to the pay server's given-gift endpoints through Volley. Both calls go through post(),
 * which adds this device's id to the form parameters and turns a failed request into an empty
 * answer. The query parses the answer into one string map per gift and passes the list to
 * statistics, then to the callback. The report records the order in statistics before sending it.
 */
package app.sdk.bridge;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserAppHelper;
import com.common.common.net.HostManager;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LogUtil;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.game.statistics.GivenGiftStatistics;

/**
 * The given gift provider: the pay server ("pay") keeps the gifts given to this device; the query
 * gives their list (orderNo, prodId, quantity), an empty one when it fails, and the report tells the
 * server that a gift's order has been handed to the player.
 */
public class GivenGiftImpl implements GivenGiftProvider {
    private static final String TAG = "COM-GivenGiftImpl";

    @Override
    public void upSendGivenGiftResult(String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // The statistic is sent when the report is queued, not when the server answers; the
        // server's answer is only logged.
        GivenGiftStatistics.sendGivenGiftResult(orderNo);
        post("/givengift/report", params, answer -> LogUtil.d(TAG, "gift " + orderNo + " reported: " + answer));
    }

    @Override
    public void getQryGivenGift(GetGivenGiftCallback callback) {
        post("/givengift/query", new HashMap<>(), answer -> {
            List<Map<String, String>> gifts = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(answer);
                // Only code "0000" counts as success; any other code leaves data null, the loop
                // does not run and the callback gets an empty list. E.g.
                // {"code":"0000","data":[{"orderNo":"A1","quantity":2}]} yields one map whose
                // quantity is the string "2".
                JSONArray data = "0000".equals(json.optString("code")) ? json.optJSONArray("data") : null;
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject gift = data.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = gift.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, gift.getString(key));
                    }
                    gifts.add(map);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "gift query answer unreadable: " + e);
                // A partly unreadable answer reports no gifts rather than some; a failed request's
                // "" also fails to parse and lands here.
                gifts.clear();
            }
            GivenGiftStatistics.queryGivenGiftStatistic(gifts);
            if (callback != null) {
                callback.onGivenGiftCallback(gifts);
            }
        });
    }

    /** Posts the params with this device's id; a failed request is answered as "". */
    private static void post(String path, Map<String, String> params, Answer answer) {
        Context context = UserAppHelper.getApplication();
        // The caller's map is changed in place, so deviceId travels with both the report's and the
        // query's params.
        params.put("deviceId", DevicesUtils.getDeviceId(context));
        StringRequest request = new StringRequest(Request.Method.POST, HostManager.getInstance().getHost("pay") + path,
                answer::onAnswer, error -> answer.onAnswer("")) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    private interface Answer {
        void onAnswer(String text);
    }
}
