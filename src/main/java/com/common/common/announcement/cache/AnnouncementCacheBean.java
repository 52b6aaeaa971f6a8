/*
 * Holds one shown announcement as three plain values, with getters and setters that do no checks.
 * A new bean has id, type and showTime all 0 until set.
 */
package com.common.common.announcement.cache;

/**
 * An announcement that was shown: its id, frequency type and when it was shown.
 */
public class AnnouncementCacheBean {
    private int id;
    private int type;
    private long showTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        // Prints all three fields.
        return "AnnouncementCacheBean{id=" + id + ", type=" + type + ", showTime=" + showTime + "}";
    }
}
