/*
 * Whether the context already holds one runtime permission, using the platform's self-permission
 * check.
 */
package com.common.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
