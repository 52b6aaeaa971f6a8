package com.common.apm.interfaces;

/** Where the APM writes its log lines. */
public interface ILogger {
    void output(String tag, String msg, int level);
}
