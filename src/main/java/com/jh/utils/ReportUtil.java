package com.jh.utils;

import app.config.OnlineConfig;

/**
 * Whether the creative info of mediated ads is collected for reports (online config
 * "creativeCollect", on unless set to 0) and whether loaded MAX ads are registered for it.
 */
public final class ReportUtil {
    private ReportUtil() {
    }

    public static boolean isCollectEnabled(int reportType) {
        return !"0".equals(OnlineConfig.getInstance().getValue("creativeCollect"));
    }

    public static boolean isExecuteMaterialFunction() {
        return isCollectEnabled(0);
    }

    public static boolean isFillExecuteMaterialFunction() {
        return isCollectEnabled(0);
    }
}
