/*
 * Downloads one URL, after VolleySingleton rewrites it, into a file over a blocking HTTP
 * connection with 5 s connect and 10 s read timeouts.
 */
package tools;

import com.android.volley.VolleySingleton;
import com.jh.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an ad's media (a video) into a file. Blocking: runs off the main thread. */
public final class MediaFetcher {
    private MediaFetcher() {
    }

    /** True when the file then holds the media. */
    public static boolean fetch(String url, File target) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(VolleySingleton.rewriteUrl(url)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            boolean ok = false;
            // Any status other than 200 returns false without opening the file.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    // transferTo returns the bytes copied, so an empty body counts as a failure
                    // even though the file was created.
                    ok = in.transferTo(out) > 0;
                }
            }
            return ok;
        } catch (Exception e) {
            LogUtil.LogE("media fetch failed " + url + " " + e);
            return false;
        } finally {
            if (conn != null) {
                // Runs on every path, including a failure before any response arrived.
                conn.disconnect();
            }
        }
    }
}
