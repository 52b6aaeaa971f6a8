package com.common.apm.interfaces;

import com.common.apm.bean.EventBean;

import java.util.HashMap;

/** Where the APM hands its events: the host uploads them. */
public interface EventDataReportInterface {
    /** One APM event; isException for a crash or an error report. */
    void eventDataReport(EventBean bean, boolean isException);

    /** A log file of an event to upload; true when it was handed on. */
    boolean eventLogReport(String path, String fileName);

    /** A plain statistics event the APM raises. */
    void newEventDataReport(String eventId, HashMap<String, Object> params);
}
