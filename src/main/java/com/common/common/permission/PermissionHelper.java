/*
 * Checks each of a request's permissions against the activity. If any is missing, it asks for the
 * whole set under the request's code; otherwise it reports granted at once. The activity must pass
 * its permission results on to onRequestPermissionsResult, which ignores any other code.
 */
package com.common.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks the activity for a request's permissions and tells the request the answer.
 */
public class PermissionHelper {
    private final Activity activity;
    private final PermissionRequest request;

    public PermissionHelper(Activity activity, PermissionRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void request() {
        for (String permission : request.getPermissions()) {
            if (!PermissionUtil.hasPermission(activity, permission)) {
                activity.requestPermissions(request.getPermissions(), request.getRequestCode());
                return;
            }
        }
        request.onGranted();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != request.getRequestCode()) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                request.onDenied();
                return;
            }
        }
        // An empty grantResults array skips the loop with nothing checked, so it reaches here and
        // is reported as denied.
        if (grantResults.length > 0) {
            request.onGranted();
        } else {
            request.onDenied();
        }
    }
}
