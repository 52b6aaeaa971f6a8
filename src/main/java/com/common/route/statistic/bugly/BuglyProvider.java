/*
 * Declares crash reporting: init, APM support and exception-happened queries, posting a caught
 * Throwable, active events with fields, and exceptions given by type, symbol, message and stack
 * with an exit flag, plus extras set from the game.
 */
package com.common.route.statistic.bugly;

import android.content.Context;
import java.util.Map;

public interface BuglyProvider {
    void initBugly(Context context);
    boolean isSupportAPM();
    boolean isHappenException();
    void postCatchedException(Throwable t);
    void reportActiveEvent(String eventName, Map<String, Object> fields);
    void reportException(int exceptionType, String symbol, String errorMsg, String errorStack, boolean exit);
    void setExceptionExtrasFromGameStatic(String name, String value);
}
