package offlineads;

import android.content.Context;

import com.android.volley.VolleySingleton;
import com.jh.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The house API's offline ads: a zip from the API ad server (its config AdsCfg.json and the ads'
 * files) unpacked into the app's files ("apiads"), then read from there. Blocking: runs off the
 * main thread.
 */
public final class OfflineAdsConfigUtil {
    static final String ZIP_URL = "https://apiads.example/offline/ApiOfflineAds.zip";
    private static final String DIR = "apiads";
    private static final String CONFIG = "AdsCfg.json";

    private OfflineAdsConfigUtil() {
    }

    /** The folder the offline ads are unpacked in. */
    public static File getOfflineDir(Context context) {
        return new File(context.getFilesDir(), DIR);
    }

    /** Fetches and unpacks the offline ads zip; true when its config is then there. */
    public static boolean loadOfflineAdsApiConfigZip(Context context) {
        File dir = getOfflineDir(context);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(VolleySingleton.rewriteUrl(ZIP_URL)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (ZipInputStream zip = new ZipInputStream(conn.getInputStream())) {
                unzip(zip, dir);
            }
        } catch (IOException e) {
            LogUtil.LogE("offline ads zip " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return isContainOfflineAdsApiConfigZip(context);
    }

    private static void unzip(ZipInputStream zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            if (!target.getCanonicalPath().startsWith(root)) {
                throw new IOException("entry outside the folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                zip.transferTo(out);
            }
        }
    }

    public static boolean isContainOfflineAdsApiConfigZip(Context context) {
        return new File(getOfflineDir(context), CONFIG).isFile();
    }

    /** A file of the offline ads, as text. */
    public static String readApiConfigFile(Context context, String fileName) throws IOException {
        try (InputStream in = Files.newInputStream(new File(getOfflineDir(context), fileName).toPath())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
