/*
 * Returns the app's own ApplicationInfo with manifest meta-data loaded, throwing
 * NameNotFoundException when the package manager cannot resolve it.
 */
package toolkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's ApplicationInfo with its manifest meta-data.
 */
public class PackageUtil {

    public static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }
}
