/*
 * Sends analytics events about given gifts. queryGivenGiftStatistic logs one in_app_purchase query
 * event for each map in the list. sendGivenGiftResult sends a single result event for an order
 * number. Each event is a map holding an action name plus order and, for queries, product and
 * quantity fields.
 */
package app.game.statistics;

import android.text.TextUtils;

import com.common.common.utils.ExitHelper;
import com.common.common.utils.LogUtil;

import codec.XorDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GivenGiftStatistics {
    private static String TAG = "GivenGiftStatisticUtils";

    public static void queryGivenGiftStatistic(List<Map<String, String>> dataList) {
        LogUtil.log(TAG, "queryGivenGiftStatistic");
        // A null or empty list sends nothing.
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, String> map = dataList.get(i);
                reportGivenGiftEvent(map);
            }
        }
    }

    private static void reportGivenGiftEvent(Map<String, String> map) {
        LogUtil.log(TAG, "queryGivenGiftEvent");
        String orderNo = map.get("orderNo");
        String prodId = map.get("prodId");
        String quantityStr = map.get("quantity");
        // Quantity falls back to 1 when missing, empty or not an integer; for example "3" gives 3,
        // while "abc" prints a stack trace and leaves 1.
        int quantity = 1;
        if (quantityStr != null && !TextUtils.isEmpty(quantityStr)) {
            try {
                quantity = Integer.parseInt(quantityStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> event_value_map = new HashMap<>();
        event_value_map.put("action", "send_given_gift_query");
        event_value_map.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderNo);
        event_value_map.put("", prodId);
        event_value_map.put("quantity", quantity);
        ExitHelper.logEvent("in_app_purchase", event_value_map, 1);
    }

    public static void sendGivenGiftResult(String orderNo) {
        LogUtil.log(TAG, "sendGivenGiftResultStatistic---orderNo:" + orderNo);
        HashMap<String, Object> event_value_map = new HashMap<>();
        event_value_map.put("action", "send_given_gift_result");
        event_value_map.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderNo);
        // Uses sendEvent rather than logEvent, unlike the query event, and carries no product or
        // quantity.
        ExitHelper.sendEvent("in_app_purchase", event_value_map);
    }
}
