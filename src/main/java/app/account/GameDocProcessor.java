/*
 * Uploads and pulls per-user game documents through LoginNetUtils, one at a time or in batches,
 * and runs a request only when AccountProcessor reports login state 1. Single calls report to a
 * GameDocCallback. Batch calls first parse the caller's text into an ordered, de-duplicated set of
 * ids (or an id-to-value map) and join the ids with commas. They then report through
 * GameDocResultBridge with status 1 or 0, that id list and the caller's callbackId. Parse errors
 * are printed and lead to empty or partial input rather than exceptions, so every batch call ends
 * in exactly one bridge report or one network callback.
 */
package app.account;

import callback.GameDocCallback;
import callback.LoginCallback2;
import callback.LoginCallbackV2;

import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginNetUtils;
import com.common.game.GameDocResultBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏文档处理类
 **/
public class GameDocProcessor {

    private GameDocProcessor() {}

    private static class InstanceHolder {
        private static final GameDocProcessor instance = new GameDocProcessor();
    }

    public static GameDocProcessor getInstance() {
        return GameDocProcessor.InstanceHolder.instance;
    }

    private void logGameDoc(String msg) {
        AccountHelper.log("GameDocProcessor ---" + msg);
    }

    /**
     * Example: ["a", "b"] gives "a,b"; an empty collection gives "".
     */
    private String joinWithComma(Iterable<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0)
                builder.append(",");
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Accepts a JSON array of ids, a JSON object whose keys are the ids, or comma-separated text.
     * Examples: " [\"a\",\" b\",\"a\"]" gives [a, b]; "{\"x\":1,\"y\":2}" gives [x, y]; "a, b,,a"
     * gives [a, b].
     */
    private List<String> splitIds(String idsText) {
        List<String> ids = new ArrayList<>();
        if (idsText == null || idsText.isEmpty())
            return ids;
        String raw = idsText.trim();
        try {
            if (raw.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(raw);
                for (int i = 0; i < jsonArray.length(); i++)
                    addUniqueId(ids, jsonArray.optString(i));
                return ids;
            }
            if (raw.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(raw);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext())
                    addUniqueId(ids, keys.next());
                return ids;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] items = raw.split(",");
        for (String item : items)
            addUniqueId(ids, item);
        return ids;
    }

    private String toJsonString(LinkedHashMap<String, String> dataMap) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : dataMap.entrySet())
                jsonObject.put(entry.getKey(), entry.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Each value is read with optString, so numbers and nested objects become their string form.
     * Text that is not a JSON object gives an empty map.
     */
    private LinkedHashMap<String, String> parseJsonMap(String jsonText) {
        LinkedHashMap<String, String> dataMap = new LinkedHashMap<>();
        if (jsonText == null || jsonText.isEmpty())
            return dataMap;
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                dataMap.put(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataMap;
    }

    /**
     * Trims the id, skips empty ones and keeps only the first occurrence, so list order follows
     * first appearance.
     */
    private void addUniqueId(List<String> ids, String rawId) {
        if (rawId == null)
            return;
        String trimId = rawId.trim();
        if (!trimId.isEmpty() && !ids.contains(trimId))
            ids.add(trimId);
    }

    /**
     * 上传游戏文档接口（游戏文档非必须填内容）
     *
     * @param docKey   游戏文档key-id
     * @param docValue 游戏文档value--Json格式
     * @param callback 实体回调
     */
    public void uploadGameInfo(String docKey, String docValue, boolean isSyncOffline,
                               GameDocCallback callback) {
        logGameDoc(" 上传游戏信息");
        // Only state 1 passes; state 2, a token with no in-memory bean, is treated as not logged
        // in.
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            logGameDoc(" 用户未登录成功,上传游戏信息失败");
            // Here the failure callback gets the docKey, while a network failure passes the
            // server's message instead.
            callback.onUploadFail(docKey);
            return;
        }
        LoginNetUtils.getInstance().reportUserDataJson(docKey, docValue, isSyncOffline, new LoginCallbackV2() {

            @Override
            public void onSuccess(String muid,
                                  String docId) {
                // muid is reported as the success value; docId is not passed on.
                callback.onUploadSuccess(muid);
            }

            @Override
            public void onFail(String failMsg) {
                callback.onUploadFail(failMsg);
            }
        });
    }

    /**
     * 批量上传游戏文档信息
     *
     * @param callbackId 外围的回调id
     * @param jsonText   要上传数据的json字符串
     */
    public void batchUploadGameInfo(String callbackId, String jsonText) {
        LinkedHashMap<String, String> dataMap = parseJsonMap(jsonText);
        // Joined before the checks so that failure reports also tell the caller which ids were
        // meant.
        String ids = joinWithComma(dataMap.keySet());
        if (dataMap.isEmpty()) {
            // Empty or unparsable input is reported as a failure with an empty id list.
            GameDocResultBridge.onBatchUploadResult(0, "", callbackId);
            return;
        }
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            logGameDoc(" 批量上传游戏信息失败，用户未登录");
            GameDocResultBridge.onBatchUploadResult(0, ids, callbackId);
            return;
        }
        // The third argument is fixed to false, in the position where uploadGameInfo passes its
        // isSyncOffline flag.
        LoginNetUtils.getInstance().reportUserData(ids, toJsonString(dataMap), false, new LoginCallback2() {

            @Override
            public void serverSuccess(JSONObject data,
                                      String tag) {
                GameDocResultBridge.onBatchUploadResult(1, ids, callbackId);
            }

            @Override
            public void serverFail(String msg,
                                   String code,
                                   String tag) {
                GameDocResultBridge.onBatchUploadResult(0, ids, callbackId);
            }

            @Override
            public void userOffLine(String tag) {
                GameDocResultBridge.onBatchUploadResult(0, ids, callbackId);
            }
        });
    }

    /**
     * 下拉游戏文档信息
     *
     * @param docKey   游戏文档id
     * @param callback 回调
     */
    public void pullGameInfo(String docKey, GameDocCallback callback) {
        logGameDoc(" 下拉游戏信息 " + docKey);
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            logGameDoc(" 用户未登录成功，信息获取失败");
            callback.onPullFail(docKey);
            return;
        }
        LoginNetUtils.getInstance().getUserData(docKey, new LoginCallbackV2() {

            @Override
            public void onSuccess(String gameMsg,
                                  String docId) {
                callback.onPullSuccess(gameMsg, docId);
            }

            @Override
            public void onFail(String failMsg) {
                callback.onPullFail(failMsg);
            }
        });
    }

    /**
     * 批量下拉游戏文档信息
     *
     * @param callbackId 外围的回调id
     * @param idsText 要获取数据的id(用逗号拼接的字符串)
     */
    public void batchPullGameInfo(String callbackId, String idsText) {
        // Order of ids here decides the key order of the result JSON built on success.
        List<String> ids = splitIds(idsText);
        String idString = joinWithComma(ids);
        if (ids.isEmpty()) {
            GameDocResultBridge.onBatchPullResult(0, "", "{}", callbackId);
            return;
        }
        if (AccountProcessor.getInstance().getLoginState() != 1) {
            logGameDoc(" 批量下拉游戏信息失败，用户未登录");
            GameDocResultBridge.onBatchPullResult(0, idString, "{}", callbackId);
            return;
        }
        LoginNetUtils.getInstance().getUserDataSimple(idString, new LoginCallback2() {

            @Override
            public void serverSuccess(JSONObject data,
                                      String tag) {
                JSONObject msgData = new JSONObject();
                // Builds one entry per requested id, in request order; ids absent from the
                // response's nested object, or a missing nested object, map to "". Example: ids
                // [a, b] and nested {"a":"x"} give {"a":"x","b":""}.
                JSONObject merMsgData = data.optJSONObject("");
                try {
                    for (String id : ids)
                        msgData.put(id, merMsgData == null ? "" : merMsgData.optString(id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Status is 1 even if some ids came back empty.
                GameDocResultBridge.onBatchPullResult(1, idString, msgData.toString(), callbackId);
            }

            @Override
            public void serverFail(String msg,
                                   String code,
                                   String tag) {
                GameDocResultBridge.onBatchPullResult(0, idString, "{}", callbackId);
            }

            @Override
            public void userOffLine(String tag) {
                GameDocResultBridge.onBatchPullResult(0, idString, "{}", callbackId);
            }
        });
    }
}
