/*
 * Turns each network request's lifecycle into one statistics event. Each on* method fills a new
 * map with its own fields and passes it to report, which drops it when the business name is
 * intercepted or belongs to the event pipe. Otherwise report adds the host, business id and
 * status, and reportEvent hands the map to the background tracker.
 */
package app.statistics;

import android.text.TextUtils;

import com.common.common.KeyboardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Network events: each request's start and end go to statistics as "net_request" (but the event
 * pipe's uploads); requests and
 * events of the business names the online param "net_intercept_tags" lists (comma separated) are
 * held back.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    /**
     * Reads the online param afresh on every call, so a config change applies from the next
     * request on; "a, ,b " gives [a, b], and an absent or empty param gives an empty list.
     */
    public List<String> getInterceptTags() {
        List<String> tags = new ArrayList<>();
        String value = KeyboardUtil.getOnlineConfigParams("net_intercept_tags");
        if (!TextUtils.isEmpty(value)) {
            for (String tag : value.split(",")) {
                if (!tag.trim().isEmpty()) {
                    tags.add(tag.trim());
                }
            }
        }
        return tags;
    }

    public boolean isInterceptEnabled() {
        return !getInterceptTags().isEmpty();
    }

    /**
     * A name matches only by exact, case-sensitive equality with a trimmed tag; no tag is ever
     * null, so a null business name is allowed.
     */
    public boolean isEventAllowed(String bizName) {
        return !getInterceptTags().contains(bizName);
    }

    public void reportEvent(HashMap<String, Object> params) {
        StatisticHelper.trackEventInBackground("net_request", params, 1);
    }

    private void report(String url, String bizName, String status, HashMap<String, Object> extra) {
        // the event pipe's own uploads are left out: reporting each would make another
        if (!isEventAllowed(bizName) || GaidSyncHelper.BIZ_NAME.equals(bizName)) {
            return;
        }
        // The caller's map is filled in place, so every event carries host, bizid and
        // request_status besides its own fields.
        extra.put("host", url);
        extra.put("bizid", bizName);
        extra.put("request_status", status);
        reportEvent(extra);
    }

    public void onStart(String url, String path, String bizName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("path", path);
        report(url, bizName, "start", params);
    }

    public void onSuccess(String url, String uuid, String bizName, int httpCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("code", httpCode);
        report(url, bizName, "success", params);
    }

    /**
     * The "code" field holds the HTTP status, as in onSuccess; desc carries the failure
     * description.
     */
    public void onCodeFail(String url, String uuid, String bizName, String code, String desc, int httpCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("code", httpCode);
        params.put("desc", desc);
        report(url, bizName, "code_fail", params);
    }

    /**
     * The wait goes out as _duration_ms; timeout and fail events carry no uuid or path.
     */
    public void onTimeoutFail(String url, String tag, String bizName, int waitMs) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("_duration_ms", waitMs);
        report(url, bizName, "timeout", params);
    }

    public void onFail(String url, String tag, String host, String bizName, int waitMs) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("_duration_ms", waitMs);
        report(url, bizName, "fail", params);
    }
}
