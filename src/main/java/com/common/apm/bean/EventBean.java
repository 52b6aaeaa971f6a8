/*
 * Holds one APM event: a mutable name, a kind that defaults to ACTIVE, and a field map that
 * subclasses and the reporter fill before the host receives the event. The crash getters read
 * their values back out of that map or the kind.
 */
package com.common.apm.bean;

import android.util.ArrayMap;

import event.EventType2;

import org.json.JSONObject;

/**
 * One APM event: its name, its kind and the fields uploaded with it.
 */
public class EventBean {
    public String eventName;
    public EventType2 eventType = EventType2.ACTIVE;
    public final ArrayMap<String, Object> uploadFields = new ArrayMap<>();

    public JSONObject fieldsToJson() {
        return new JSONObject(uploadFields);
    }

    public ArrayMap getUploadFields() {
        return uploadFields;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventId() {
        return null;
    }

    public String getCrashFilePath() {
        return null;
    }

    public int getCrashType() {
        // The crash type comes from the event's kind, so an event still at the default kind
        // reports ACTIVE's business type.
        return eventType.businessType;
    }

    public String getCrashStack() {
        // If the map has no crash_stack field, this returns an empty string rather than null.
        Object stack = uploadFields.get("crash_stack");
        return stack == null ? "" : stack.toString();
    }
}
