package com.common.route.photopick;

/**
 * The end of one pick: the picked image's path, then the result (type 1 album, 2 camera; result 1
 * picked, 0 not). A pick that gives no image only gets the result.
 */
public interface PhotoPickCallBack {
    void onPickPath(String path);

    void onPickResult(int type, int result);
}
