/*
 * Declares picking an image from the album or the camera, optionally cropped, with the answer
 * coming through PhotoPickCallBack; a pick launcher is registered and unregistered per activity.
 */
package com.common.route.photopick;

import android.app.Activity;

public interface PhotoPickProvider {
    void registerPickLauncher(Activity activity);
    void unregisterPickLauncher(Activity activity);
    void pickPicFromAlbum(Activity activity, boolean crop, PhotoPickCallBack callBack);
    void pickPicFromCamera(Activity activity, boolean crop, PhotoPickCallBack callBack);
}
