package app.pay;

import com.common.common.AppConfig;
import com.common.common.KeyboardUtil;
import com.common.common.utils.StringUtils;
import com.common.pay.PayApiLegacy;

import app.pay.api.PayApi;
import pay.stats.PayApiV3;

/**
 * 支付接口提供者
 * 根据配置选择使用 PayApiV3 或 PayApiLegacy
 */
public class PayApiProvider {

    /**
     * Read once, when the class loads. Only the value 1 enables V3. The online parameter is used
     * first, and the local enablePayApiV3 config (default 0) is the fallback.
     */
    public static boolean payApiV3Enabled = StringUtils.parseIntOrDefault(
        KeyboardUtil.getOnlineConfigParams("enable_pay_api_v3"),
        AppConfig.getIntConfig("enablePayApiV3", 0)
    ) == 1;

    /**
     * 创建支付 API 实例
     * @return PayApi 实例（根据配置返回 PayApiV3 或 PayApiLegacy）
     */
    public static PayApi createPayApi() {
        // The field is public and mutable, so later changes affect new instances only. Each call
        // builds a fresh API object.
        if (payApiV3Enabled) {
            return new PayApiV3();
        } else {
            return new PayApiLegacy();
        }
    }
}
