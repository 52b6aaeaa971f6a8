/*
 * Times the stages of a payment flow and reports each elapsed time as a performance event. Each
 * stage is a pair of calls: a start method calls markStart, which stores the current time in
 * startTimes under the stage's action name. The matching end method builds a result map and calls
 * reportPerformance, which computes the elapsed time, sends it through
 * PayStatisticUtil.payPerformanceEvent and removes the timer. Several stages also remember an
 * order id at start, ignore end calls for any other order and clear the id once they report. The
 * whole-flow timer from startPayFlow is closed by endAllScene only for the order id saved by a
 * successful endCreateOrder.
 */
package pay.stats;

import android.text.TextUtils;

import com.common.common.KeyboardUtil;
import com.common.common.utils.StringUtils;
import com.common.pay.PayStatisticUtil;

import codec.XorDecoder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static and shared by every caller, so a second flow started before the first ends
 * overwrites the first one's start times and order ids.
 */
public class PayEventTracker {
    // 定义所有操作的常量
    public static String allScene = new String(new byte[]{97, 108, 108, 95, 115, 99, 101, 110, 101}, StandardCharsets.UTF_8);  // all_scene
    public static String orderVerify = new String(new byte[]{111, 114, 100, 101, 114, 95, 118, 101, 114, 105, 102, 121}, StandardCharsets.UTF_8);  // order_verify
    public static String sendProperty = new String(new byte[]{115, 101, 110, 100, 95, 112, 114, 111, 112, 101, 114, 116, 121}, StandardCharsets.UTF_8);  // send_property
    public static String payResult = new String(new byte[]{112, 97, 121, 95, 114, 101, 115, 117, 108, 116}, StandardCharsets.UTF_8);  // pay_result
    public static String beforePay = new String(new byte[]{98, 101, 102, 111, 114, 101, 95, 112, 97, 121}, StandardCharsets.UTF_8);  // before_pay
    public static String callPaySdkApi = new String(new byte[]{99, 97, 108, 108, 95, 112, 97, 121, 95, 115, 100, 107, 95, 97, 112, 105}, StandardCharsets.UTF_8);  // call_pay_sdk_api
    public static String afterPay = new String(new byte[]{97, 102, 116, 101, 114, 95, 112, 97, 121}, StandardCharsets.UTF_8);  // after_pay
    public static String createOrderPre = new String(new byte[]{99, 114, 101, 97, 116, 101, 95, 111, 114, 100, 101, 114, 95, 112, 114, 101}, StandardCharsets.UTF_8);  // create_order_pre
    private static String enablePayPerformance = new String(new byte[]{
            101, 110, 97, 98, 108, 101, 95, 112, 97, 121, 95, 112, 101, 114, 102, 111, 114, 109, 97, 110, 99, 101
    }, StandardCharsets.UTF_8);  // enable_pay_performance
    public static String createOrder = new String(new byte[]{99, 114, 101, 97, 116, 101, 95, 111, 114, 100, 101, 114}, StandardCharsets.UTF_8);  // create_order

    /**
     * Maps an action name to its start time in milliseconds. An entry exists only between
     * markStart and the reportPerformance call that consumes it, so an end call without a start
     * reports nothing.
     */
    private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();
    /**
     * Read once when the class is initialized, so a later change to the online setting is not
     * seen. While false, markStart stores nothing and reportPerformance returns at once.
     */
    private static boolean performanceEnabled = StringUtils.parseInt(
            KeyboardUtil.getOnlineConfigParams(enablePayPerformance), 1
    ) == 1;
    /**
     * Set only by a successful endCreateOrder and cleared by endAllScene, which reports only when
     * its order id equals this value.
     */
    private static String createdOrderId = "";
    /**
     * Each holds the order id given to the matching start method. The guarded end method compares
     * against it and resets it to "" after reporting, so a repeated end with the same id is
     * ignored.
     */
    private static String payResultId = "";
    private static String orderVerifyId = "";
    private static String sendPropertyId = "";
    private static String afterPayId = "";

    /**
     * The id is stored before the timer starts so that endPayResult can reject results for other
     * orders.
     */
    public static void startPayResult(String orderId) {
        PayEventTracker.payResultId = orderId;
        markStart(PayEventTracker.payResult);
    }

    /**
     * Example: markStart at 1000 ms and this call at 1250 ms give a duration of 250. The event
     * then carries the action, the 250 and every entry of props.
     */
    private static void reportPerformance(String action, Map<String, Object> props) {
        if (!performanceEnabled) return;
        // With no start time there is nothing to measure, which happens on a second end call or
        // when no start was recorded.
        if (!startTimes.containsKey(action)) return;
        long startTime = startTimes.get(action);
        long duration = System.currentTimeMillis() - startTime;
        // A zero or negative elapsed time, from the same millisecond or a clock moved back, sends
        // no event, but the timer is still removed below.
        if (duration > 0) {
            Map<String, Object> eventProps = new HashMap<>();
            eventProps.put(new String(new byte[]{
                    97, 99, 116, 105, 111, 110
            }, StandardCharsets.UTF_8), action);  // action
            eventProps.put(new String(new byte[]{
                    95, 100, 117, 114, 97, 116, 105, 111, 110, 95, 109, 115
            }, StandardCharsets.UTF_8), duration);  // _duration_ms
            // props are added after the action and duration, so a caller key equal to either of
            // them replaces that value.
            eventProps.putAll(props);
            PayStatisticUtil.payPerformanceEvent(eventProps);
        }
        // Removing the timer makes each start report at most once.
        startTimes.remove(action);
    }

    /**
     * Has no order id check and no result; it closes the createOrderPre timer that startPayFlow
     * started.
     */
    public static void endCreateOrderPre() {
        reportPerformance(PayEventTracker.createOrderPre, new HashMap<>());
    }

    public static void endOrderVerify(boolean success, String orderId) {
        // A null id, or one that differs from the id given to startOrderVerify, returns before
        // reportPerformance. The timer then stays in startTimes until a matching end arrives or a
        // new start overwrites it.
        if (orderId == null || !TextUtils.equals(orderId, PayEventTracker.orderVerifyId)) return;
        Map<String, Object> props = new HashMap<>();
        if (success) {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    115, 117, 99, 99, 101, 115, 115
            }, StandardCharsets.UTF_8));  // result success
        } else {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    102, 97, 105, 108, 101, 100
            }, StandardCharsets.UTF_8));  // result failed
        }
        props.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderId);
        reportPerformance(PayEventTracker.orderVerify, props);
        // Cleared only after a matched report, so a mismatched call leaves the stored id in place.
        PayEventTracker.orderVerifyId = "";
    }

    public static void startCallPaySdkApi() {
        markStart(PayEventTracker.callPaySdkApi);
    }

    /**
     * Has no order id guard, so any call closes the createOrder timer.
     */
    public static void endCreateOrder(boolean success, String orderId) {
        Map<String, Object> props = new HashMap<>();
        if (success) {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    115, 117, 99, 99, 101, 115, 115
            }, StandardCharsets.UTF_8));  // result success
            props.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderId);
            // Only a successful creation sets the id that endAllScene later requires; on failure
            // the previous value stays.
            PayEventTracker.createdOrderId = orderId;
        } else {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    102, 97, 105, 108, 101, 100
            }, StandardCharsets.UTF_8));  // result failed
        }
        reportPerformance(PayEventTracker.createOrder, props);
    }

    public static void startCreateOrder() {
        markStart(PayEventTracker.createOrder);
    }

    /**
     * Has no guard: any call closes the callPaySdkApi timer, and orderId is added even when it is
     * null or empty.
     */
    public static void endCallPaySdkApi(boolean success, String orderId) {
        Map<String, Object> props = new HashMap<>();
        if (success) {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    115, 117, 99, 99, 101, 115, 115
            }, StandardCharsets.UTF_8));  // result success
        } else {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    102, 97, 105, 108, 101, 100
            }, StandardCharsets.UTF_8));  // result failed
        }
        props.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderId);
        reportPerformance(PayEventTracker.callPaySdkApi, props);
    }

    /**
     * Closes the beforePay timer that startPayFlow started; reason is recorded only when success
     * is false.
     */
    public static void endBeforePay(boolean success, String orderId, String reason) {
        Map<String, Object> props = new HashMap<>();
        if (success) {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    115, 117, 99, 99, 101, 115, 115
            }, StandardCharsets.UTF_8));  // result success
        } else {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    102, 97, 105, 108, 101, 100
            }, StandardCharsets.UTF_8));  // result failed
            props.put(new String(new byte[]{
                    102, 97, 105, 108, 95, 115, 99, 101, 110, 101
            }, StandardCharsets.UTF_8), reason);  // fail_scene
        }
        // A null or empty id is left out of the event rather than sent as a value.
        if (!TextUtils.isEmpty(orderId)) {
            props.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderId);
        }
        reportPerformance(PayEventTracker.beforePay, props);
    }

    public static void endSendProperty(boolean success, String orderId) {
        // Uses the same guard as endOrderVerify, against the id stored by startSendProperty.
        if (orderId == null || !TextUtils.equals(orderId, PayEventTracker.sendPropertyId)) return;
        Map<String, Object> props = new HashMap<>();
        if (success) {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    115, 117, 99, 99, 101, 115, 115
            }, StandardCharsets.UTF_8));  // result success
        } else {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    102, 97, 105, 108, 101, 100
            }, StandardCharsets.UTF_8));  // result failed
        }
        props.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderId);
        reportPerformance(PayEventTracker.sendProperty, props);
        // Resetting after the report makes a repeated end for this order a no-op.
        PayEventTracker.sendPropertyId = "";
    }

    /**
     * Starts three timers one after another. allScene is ended by endAllScene, beforePay by
     * endBeforePay and createOrderPre by endCreateOrderPre.
     */
    public static void startPayFlow() {
        markStart(PayEventTracker.allScene);
        markStart(PayEventTracker.beforePay);
        markStart(PayEventTracker.createOrderPre);
    }

    /**
     * Stores the order id before the timer starts so that endSendProperty can match it.
     */
    public static void startSendProperty(String orderId) {
        PayEventTracker.sendPropertyId = orderId;
        markStart(PayEventTracker.sendProperty);
    }

    public static void endPayResult(boolean success, String orderId) {
        // Results for any order other than the one passed to startPayResult are ignored and leave
        // the timer running.
        if (orderId == null || !TextUtils.equals(orderId, PayEventTracker.payResultId)) return;
        Map<String, Object> props = new HashMap<>();
        if (success) {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    115, 117, 99, 99, 101, 115, 115
            }, StandardCharsets.UTF_8));  // result success
        } else {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    102, 97, 105, 108, 101, 100
            }, StandardCharsets.UTF_8));  // result failed
        }
        props.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderId);
        reportPerformance(PayEventTracker.payResult, props);
        PayEventTracker.payResultId = "";
    }

    public static void startAfterPay(String orderId) {
        // Stores the order id before the timer starts so that endAfterPay can match it.
        PayEventTracker.afterPayId = orderId;
        markStart(PayEventTracker.afterPay);
    }

    public static void endAfterPay(boolean success, String orderId) {
        // Uses the same id guard as the other order-bound stages, against the id stored by
        // startAfterPay.
        if (orderId == null || !TextUtils.equals(orderId, PayEventTracker.afterPayId)) return;
        Map<String, Object> props = new HashMap<>();
        if (success) {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    115, 117, 99, 99, 101, 115, 115
            }, StandardCharsets.UTF_8));  // result success
        } else {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    102, 97, 105, 108, 101, 100
            }, StandardCharsets.UTF_8));  // result failed
        }
        props.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderId);
        reportPerformance(PayEventTracker.afterPay, props);
        PayEventTracker.afterPayId = "";
    }

    public static void endAllScene(boolean success, String orderId, String reason) {
        // Unlike the other guards, a null orderId is not rejected up front; TextUtils.equals lets
        // it pass only if createdOrderId is also null.
        if (!TextUtils.equals(orderId, PayEventTracker.createdOrderId)) return;
        Map<String, Object> props = new HashMap<>();
        if (success) {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    115, 117, 99, 99, 101, 115, 115
            }, StandardCharsets.UTF_8));  // result success
        } else {
            props.put(new String(new byte[]{
                    114, 101, 115, 117, 108, 116
            }, StandardCharsets.UTF_8), new String(new byte[]{
                    102, 97, 105, 108, 101, 100
            }, StandardCharsets.UTF_8));  // result failed
            props.put(new String(new byte[]{
                    102, 97, 105, 108, 95, 115, 99, 101, 110, 101
            }, StandardCharsets.UTF_8), reason);  // fail_scene
        }
        if (!TextUtils.isEmpty(orderId)) {
            // As in endBeforePay, the id is attached only when it is not empty.
            props.put(XorDecoder.xorDecode(new byte[]{}, new byte[]{}), orderId);
        }
        reportPerformance(PayEventTracker.allScene, props);
        // Clearing means a second endAllScene for the same order is ignored, and a new flow needs
        // another successful endCreateOrder.
        PayEventTracker.createdOrderId = "";
    }

    private static void markStart(String action) {
        if (!performanceEnabled) return;
        // put replaces any earlier start time for the same action, so only the latest start is
        // measured.
        startTimes.put(action, System.currentTimeMillis());
    }

    public static void startOrderVerify(String orderId) {
        // The id is stored even when performance reporting is disabled, so the guard in
        // endOrderVerify still applies.
        PayEventTracker.orderVerifyId = orderId;
        markStart(PayEventTracker.orderVerify);
    }


}
