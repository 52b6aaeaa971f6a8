package notice;

import com.android.volley.VolleySingleton;
import com.jh.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a bid's notice (billing, win or loss URL) as a GET from the calling thread, with the
 * given connect and read timeout in ms; the servers' placeholder hosts go where the request
 * queue sends them.
 */
public final class BidNotifier {
    private BidNotifier() {
    }

    public static void sendNotice(String url, int timeoutMs) {
        String target = url == null ? null : VolleySingleton.rewriteUrl(url);
        if (target == null || target.isEmpty()) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            LogUtil.LogDByDebug("bid notice " + conn.getResponseCode() + " " + target);
            conn.disconnect();
        } catch (Exception e) {
            LogUtil.LogE("bid notice failed " + e);
        }
    }
}
