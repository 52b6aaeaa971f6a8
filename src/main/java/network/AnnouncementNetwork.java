/*
 * Talks to the announcement server through the shared Volley queue. requestAnnouncementInfo
 * fetches the announcement for this package, version code and language, parses it with the shared
 * Gson and reports success only for code "0000". downloadImage fetches a picture's raw bytes and
 * saves them under the cache before handing back the path. Each outcome reaches the callback once:
 * "-1" for network errors, "-2" for unparseable or empty answers, "-3" for a failed save, or
 * otherwise the server's own code.
 */
package network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.CacheHelper;
import com.common.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import jsonutil.GsonHolder;

/**
 * The announcement server: the current announcement for this app, and its pictures (kept in the
 * app's cache).
 */
public class AnnouncementNetwork {
    private static final String TAG = "COM-AnnouncementNetwork";
    private static final String INFO_URL = "https://announcement.gamehost.example/announcement/getInfo";

    public static void requestAnnouncementInfo(Context context, final AnnouncementCallback<AnnouncementGetInfoResponse> callback) {
        String version = String.valueOf(CacheHelper.getInstance().getVersionCode(context));
        // The Uri builder appends each value URL-encoded, so package names and languages need no
        // escaping here.
        String url = Uri.parse(INFO_URL).buildUpon()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("ver", version)
                .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                .build().toString();
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            LogUtil.log(TAG, "announcement info: " + response);
            AnnouncementGetInfoResponse info;
            try {
                // Malformed JSON makes Gson throw; the parser's message is passed on with code
                // "-2".
                info = GsonHolder.GSON.fromJson(response, AnnouncementGetInfoResponse.class);
            } catch (Exception e) {
                callback.onFailed("-2", "bad answer: " + e.getMessage());
                return;
            }
            // An empty body makes Gson return null, reported as "-2"; any code other than "0000"
            // passes the server's own code and message through.
            if (info != null && "0000".equals(info.getCode())) {
                callback.onSuccess(info);
            } else {
                callback.onFailed(info == null ? "-2" : info.getCode(), info == null ? "empty answer" : info.getMsg());
            }
        }, error -> callback.onFailed("-1", String.valueOf(error))) {
            // Gives the request the announcement host's business name from HostConstants.
            public String getBizName() {
                return HostConstants.ANNOUNCEMENT.getBizName();
            }
        };
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /** Downloads the picture to the cache as "announcement/ID"; the callback gets its path. */
    public static void downloadImage(Context context, String imageUrl, String id, final AnnouncementCallback<String> callback) {
        // The id names the file, so a second download with the same id overwrites the first.
        final File file = new File(new File(context.getCacheDir(), "announcement"), id);
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, imageUrl,
                error -> callback.onFailed("-1", String.valueOf(error))) {
            public String getBizName() {
                return HostConstants.ANNOUNCEMENT.getBizName();
            }

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Keeps the body as raw bytes; its cache headers are parsed so the queue can cache
                // the picture like any other answer.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] data) {
                // The folder is created on first use; if writing still fails, the callback gets
                // "-3" and no path.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Exception e) {
                    callback.onFailed("-3", "save failed: " + e.getMessage());
                    return;
                }
                callback.onSuccess(file.getPath());
            }
        };
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }
}
