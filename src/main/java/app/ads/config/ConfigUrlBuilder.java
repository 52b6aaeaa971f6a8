/*
 * Builds the signed GET URL for a config request. Parameters go into a TreeMap so keys come out in
 * sorted order. A plain query string is signed with HMAC-SHA256 and the signature is added as one
 * more parameter. The whole map is then rendered again with URL-encoded values.
 */
package app.ads.config;

import android.content.Context;
import android.os.Build;

import com.common.common.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ConfigUrlBuilder {
    private static final int[] signingKey = {};

    /**
     * Joins entries as key=value with '&' in the map's iteration order. Only values are encoded,
     * never keys, and if UTF-8 is reported unsupported the raw value is appended instead.
     */
    private static String buildQuery(Map<String, String> params, boolean encode) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            try {
                if (encode) {
                    builder.append(entry.getKey());
                    builder.append('=');
                    String encoded = URLEncoder.encode(entry.getValue(), "UTF-8");
                    builder.append(encoded);
                } else {
                    builder.append(entry.getKey());
                    builder.append('=');
                    builder.append(entry.getValue());
                }
            } catch (UnsupportedEncodingException e) {
                builder.append(entry.getKey());
                builder.append('=');
                builder.append(entry.getValue());
            }
            first = false;
        }
        return builder.toString();
    }

    /**
     * Builds the key by XORing each signingKey entry with 0xa7 into a char, then hashes the UTF-8
     * bytes of data. Any exception, such as a rejected key or a missing algorithm, yields an empty
     * string.
     */
    private static String hmacSha256(String data) {
        try {
            char[] decoded = new char[signingKey.length];
            for (int i = 0; i < signingKey.length; i++) {
                decoded[i] = (char)(signingKey[i] ^ 0xa7);
            }
            String key = new String(decoded);
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secret);
            byte[] hash = mac.doFinal(data.getBytes("UTF-8"));
            return toHex(hash);
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("", b));
        }
        return hex.toString();
    }

    public static String buildConfigUrl(String adUnitId, Context context) {
        // Using a TreeMap makes both query renderings list keys in the same sorted order.
        Map<String, String> params = new TreeMap<>();
        params.put("adunit_id", adUnitId);
        params.put("platform", "android");
        params.put("adapter_version", "1.0.10");
        // The current time in whole seconds, not milliseconds.
        params.put("", String.valueOf(System.currentTimeMillis() / 1000));
        // Typed reads of the default preferences: the hidden keys are blank and meet under one key.
        int gdprApplies = SharedPreferencesUtil.getInstance().getInt(context, "", 0);
        String consent = SharedPreferencesUtil.getInstance().getString(context, "", null);
        params.put("", String.valueOf(gdprApplies));
        // Consent is sent only when it is present and non-empty.
        if (consent != null && !consent.isEmpty()) {
            params.put("consent", consent);
        }
        // Device fields are left out only when gdprApplies is 1 and there is no consent. For
        // example, gdprApplies 0 with no consent still sends them, and gdprApplies 1 with consent
        // sends them too.
        if (gdprApplies != 1 || (consent != null && !consent.isEmpty())) {
            params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            params.put("device_model", Build.MODEL);
        }
        // Signs the unencoded query, so the signature covers raw values. It must be computed
        // before the signature entry is put, or it would cover itself.
        String queryString = buildQuery(params, false);
        String signature = hmacSha256(queryString);
        params.put("", signature);
        // The second rendering includes the signature and encodes values; for example, a space in
        // a consent string becomes '+'.
        String finalQueryString = buildQuery(params, true);
        return "https://mediation.example/get/config?" + finalQueryString;
    }
}
