package com.common.common.permission;

/**
 * A runtime-permission request: its code, the permissions, and what to do on the answer.
 */
public interface PermissionRequest {
    int getRequestCode();

    String[] getPermissions();

    void onGranted();

    void onDenied();
}
