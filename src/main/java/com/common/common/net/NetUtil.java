package com.common.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.common.UserApp;

/**
 * The device's network state.
 */
public class NetUtil {
    private static final NetUtil INSTANCE = new NetUtil();

    public static NetUtil getInstance() {
        return INSTANCE;
    }

    /** "wifi", "mobile", "ethernet" or another connection type, or "" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase(java.util.Locale.ROOT);
    }

    public static boolean isNetworkAvailable(Context context) {
        return !getNetworkType(context).isEmpty();
    }

    /** The connection style the app runs on: its network type. */
    public String getStyleType() {
        return getNetworkType(UserApp.curApp());
    }
}
