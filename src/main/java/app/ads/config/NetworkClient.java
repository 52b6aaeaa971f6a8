/*
 * Performs one blocking HTTP GET for an ad unit's config and turns the outcome into a
 * ConfigResponse. The URL from ConfigUrlBuilder first passes through VolleySingleton.rewriteUrl.
 * Non-200 codes, error statuses, malformed JSON and I/O failures inside the try come back as an
 * "error" response rather than an exception. Only a success status with a data object yields
 * ConfigData.
 */
package app.ads.config;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.android.volley.VolleySingleton;

public class NetworkClient {
    public static ConfigResponse fetchConfig(String adUnitId, Context context) {
        // URL building runs before the try, so an exception thrown there is not caught here and
        // reaches the caller.
        String urlString = VolleySingleton.rewriteUrl(ConfigUrlBuilder.buildConfigUrl(adUnitId, context));
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read are each capped at 5000 ms, and a timeout lands in the catch as an
            // error response.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                android.util.Log.d("MediationBridge-NetworkClient", "API error: HTTP " + responseCode);
                return new ConfigResponse("error", null, "HTTP " + responseCode);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine strips line breaks, so a multi-line body is joined without them before
            // parsing.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            android.util.Log.d("MediationBridge-NetworkClient", "get response success " + response.toString());
            JSONObject json = new JSONObject(response.toString());
            // A missing status defaults to "error", so only an explicit "success" together with a
            // data key takes the success branch.
            String status = json.optString("status", "error");
            if ("success".equals(status) && json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                // getString throws if either field is missing, and the catch turns that into an
                // error response carrying the exception message.
                String googleAdUnitId = data.getString("google_ad_unit_id");
                String adFormat = data.getString("ad_format");
                // Zones is optional; when present, the array is reserialized to compact JSON text.
                String zones = data.has("zones") ? data.getJSONArray("zones").toString() : null;
                return new ConfigResponse("success", new ConfigData(googleAdUnitId, adFormat, zones), null);
            } else {
                String message = json.optString("message", "Unknown error");
                return new ConfigResponse("error", null, message);
            }
        } catch (Exception e) {
            android.util.Log.d("MediationBridge-NetworkClient", "API error: " + e.getMessage());
            // Falls back to "Network error" when the exception has no message.
            return new ConfigResponse("error", null, e.getMessage() != null ? e.getMessage() : "Network error");
        } finally {
            // Disconnect runs on every path through the try, including early returns and
            // exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
