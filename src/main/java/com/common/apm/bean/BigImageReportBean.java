package com.common.apm.bean;

import event.EventType2;

/**
 * A bitmap shown in a view much smaller than itself: where it is and how much larger.
 */
public final class BigImageReportBean extends EventBean {

    public BigImageReportBean(String pageName, String viewPath, String bitmapSize, String viewSize,
                              long allocationBytes, float ratio, Object viewTag) {
        eventName = "apm_big_image";
        eventType = EventType2.BIG_IMAGE;
        uploadFields.put("page_name", pageName);
        uploadFields.put("view_path", viewPath);
        uploadFields.put("bitmap_size", bitmapSize);
        uploadFields.put("view_size", viewSize);
        uploadFields.put("bitmap_alloc_size", allocationBytes);
        uploadFields.put("ratio", ratio);
        uploadFields.put("view_tag", String.valueOf(viewTag));
    }

    public float getRatio() {
        return (Float) uploadFields.get("ratio");
    }

    /** The image by page, place and sizes: the same image shown again reads the same. */
    @Override
    public String toString() {
        return uploadFields.get("page_name") + "|" + uploadFields.get("view_path") + "|"
                + uploadFields.get("bitmap_size") + "|" + uploadFields.get("view_size");
    }
}
