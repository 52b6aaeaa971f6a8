package conversion;

import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the install's attribution (the conversion data AppsFlyer hands over: media source,
 * campaign, site id, ...) so that later reports can carry it.
 */
public class ConversionTracker {
    private static final String KEY = "af_conversion_data";

    public static void init(Context context) {
        SharedPreferencesUtil.getInstance().getString(context, KEY, "{}");
    }

    public static void onConversionDataSuccess(Map<String, Object> data) {
        if (data != null) {
            SharedPreferencesUtil.getInstance().setString(KEY, new JSONObject(data).toString());
        }
    }

    public static void onConversionDataFail(String error) {
    }

    /** A field of the stored conversion data, or "". */
    public static String get(String name) {
        try {
            return new JSONObject(SharedPreferencesUtil.getInstance().getString(KEY, "{}")).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }
}
