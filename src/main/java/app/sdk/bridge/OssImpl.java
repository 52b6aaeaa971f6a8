/*
 * Reads the whole local file into memory, then posts it Base64-encoded, together with bucket,
 * directory and name, as form fields to the oss host's /upload endpoint through Volley. A read
 * failure goes to the listener at once and nothing is sent. Otherwise the listener hears success
 * on any server answer, or failure on a Volley error.
 */
package app.sdk.bridge;

import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserAppHelper;
import com.common.common.net.HostManager;
import com.common.common.utils.LogUtil;
import com.common.route.oss.OSSProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The OSS provider: uploads a local file to the game's file store (host "oss"). As its caller
 * uses it, the arguments are the store's bucket, the directory in it, the file's name there and the
 * local path.
 */
public class OssImpl implements OSSProvider {
    private static final String TAG = "COM-OssImpl";

    @Override
    public void uploadFile(String bucket, String dir, String name, String path, boolean netDebug, OnUploadListener listener) {
        final byte[] data;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read signals end of file; the whole file ends up in
            // data, so its size bounds the memory used.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            listener.onFailed(e);
            return;
        }
        if (netDebug) {
            LogUtil.d(TAG, "upload " + path + " to " + bucket + "/" + dir + "/" + name);
        }
        String url = HostManager.getInstance().getHost("oss") + "/upload";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                answer -> listener.onSuccess(), listener::onFailed) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("bucket", bucket);
                params.put("dir", dir);
                params.put("name", name);
                // NO_WRAP keeps the encoding on one line; Base64 makes the field about a third
                // larger than the file, e.g. 3000 bytes become 4000 characters.
                params.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
                return params;
            }
        };
        VolleySingleton.getInstance(UserAppHelper.getApplication()).addToRequestQueue(request);
    }
}
