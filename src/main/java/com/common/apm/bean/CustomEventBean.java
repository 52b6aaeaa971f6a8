/*
 * Event bean whose only setup is the caller-supplied event name.
 */
package com.common.apm.bean;

public final class CustomEventBean extends EventBean {
    public CustomEventBean(String eventName) {
        this.eventName = eventName;
    }
}
