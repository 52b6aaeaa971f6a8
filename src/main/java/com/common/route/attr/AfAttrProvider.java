/*
 * Declares attribution callbacks for conversion data and app-open attribution, each with a failure
 * form taking the error message, plus getters for report parameters and attribution info.
 */
package com.common.route.attr;

import java.util.Map;

public interface AfAttrProvider {
    void onConversionDataSuccess(Map<String, Object> data);
    void onConversionDataFail(String errorMessage);
    void onAppOpenAttribution(Map<String, String> attributionMap);
    void onAttributionFailure(String errorMessage);
    Map<String, Object> getReportParams();
    Map<String, Object> getNdParams();
    String getLocAttInfo();
}
