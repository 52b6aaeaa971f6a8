/*
 * Sends one tracker URL as a GET through the shared Volley queue; only failures and debug traces
 * are logged.
 */
package tools;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.jh.utils.LogUtil;

/** Fires an ad's tracker URLs (impressions, VAST events, clicks): a GET each, answer ignored. */
public final class TrackerSender {
    private TrackerSender() {
    }

    public static void fire(Context context, String url) {
        // A null or empty URL is skipped, so callers can pass missing tracker fields without
        // checking them.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil.LogDByDebug("tracker " + url);
        VolleySingleton.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.GET, url,
                answer -> { }, error -> LogUtil.LogE("tracker failed " + url + " " + error)));
    }
}
