package com.ixnovio.api.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.ixnovio.api.config.bean.ConfigRootBean;
import com.jh.utils.JsonUtil;
import com.jh.utils.LogUtil;
import com.synovan.adapters.ApiOfflineAdsManager;

import java.util.List;
import java.util.Map;

import offlineads.OfflineAdsConfigUtil;
import tools.TrackerSender;

/**
 * The house API's requests: an ad for (apiId, appId, pid, type) from the API ad server, or, for
 * the offline api id, from the offline ads' config (the ad whose id is the pid, else the first of
 * the type). Also fires an ad's trackers ("imp" on display, "click" on a click) and opens its url.
 */
public class ApiSdkHelper {
    public static final int OFFLINE_API_ID = 21;
    static final String AD_URL = "https://api.example/api/ad";
    private static final ApiSdkHelper instance = new ApiSdkHelper();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context app;

    /** Told the ad a request got, or why it got none. */
    public interface AdCallback {
        void onAd(AdResponseData ad);

        void onFail(String error);
    }

    public static ApiSdkHelper getInstance() {
        return instance;
    }

    public void initParams(Context context) {
        app = context.getApplicationContext();
    }

    public void requestAd(Context context, int apiId, String appId, String pid, String type, AdCallback callback) {
        if (app == null) {
            initParams(context);
        }
        if (apiId == OFFLINE_API_ID) {
            AdResponseData ad = offlineAd(pid, type);
            main.post(() -> {
                if (ad != null) {
                    callback.onAd(ad);
                } else {
                    callback.onFail("no offline ad");
                }
            });
            return;
        }
        String url = Uri.parse(AD_URL).buildUpon()
                .appendQueryParameter("apiId", String.valueOf(apiId))
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("pid", pid)
                .appendQueryParameter("type", type)
                .appendQueryParameter("pkg", app.getPackageName())
                .build().toString();
        VolleySingleton.getInstance(app).addToRequestQueue(new StringRequest(Request.Method.GET, url, answer -> {
            AdResponseData ad = null;
            try {
                ad = TextUtils.isEmpty(answer) ? null : JsonUtil.fromJson(answer, AdResponseData.class);
            } catch (RuntimeException e) {
                LogUtil.LogE("api ad answer " + e);
            }
            if (ad != null) {
                callback.onAd(ad);
            } else {
                callback.onFail("no fill");
            }
        }, error -> callback.onFail(String.valueOf(error))));
    }

    /** From the offline ads' config ApiOfflineAdsManager read at its init (the adapters ask after it). */
    private AdResponseData offlineAd(String pid, String type) {
        ConfigRootBean config = ApiOfflineAdsManager.getInstance().getConfig();
        if (config == null || config.ads == null) {
            return null;
        }
        boolean video = "video".equals(type);
        AdResponseData first = null;
        for (AdResponseData ad : config.ads) {
            if (ad.getIsVideoAd() != video) {
                continue;
            }
            if (pid.equals(ad.getId())) {
                return ad;
            }
            if (first == null) {
                first = ad;
            }
        }
        return first;
    }

    /** Where an offline ad's file (a name in the offline ads) or an online one (a URL) is. */
    public String resolve(String file) {
        if (TextUtils.isEmpty(file) || file.contains("://")) {
            return file;
        }
        return Uri.fromFile(new java.io.File(OfflineAdsConfigUtil.getOfflineDir(app), file)).toString();
    }

    /** Fires the ad's trackers of this kind ("imp", "click"). */
    public void track(AdResponseData ad, String kind) {
        Map<String, Object> tracking = ad.getTracking();
        Object urls = tracking == null ? null : tracking.get(kind);
        if (urls instanceof List) {
            for (Object url : (List<?>) urls) {
                TrackerSender.fire(app, String.valueOf(url));
            }
        }
    }

    /** Opens the ad's landing page. */
    public void open(Context context, AdResponseData ad) {
        if (TextUtils.isEmpty(ad.getUrl())) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
        } catch (Exception e) {
            LogUtil.LogE("api ad url " + e);
        }
    }
}
