/*
 * Shows Android toasts on a given context or on the application context, with long or short
 * duration, and every path ends in Toast.makeText(...).show(). showToastOnUiThread posts the work
 * to an Activity's UI thread so background code can call it. It drops the message when the context
 * is not a running Activity.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.common.common.UserAppHelper;

public class ToastUtils {

    private ToastUtils() { }
    private static ToastUtils instance;
    /**
     * Created lazily on the first call without synchronization. The class holds no state besides
     * this reference.
     */
    public static ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    /**
     * 显示长Toast
     */
    public void showLongToast(Context context, String message){
        showToast(context, message, true);
    }

    /**
     * 通知方式
     */
    public void showLongToastGlobal(String message) {
        showToast(UserAppHelper.getApplication(), message, true);
    }

    public void showToastOnUiThread(final Context context, final String message, final boolean isLength) {

        // Null, non-Activity contexts such as the application, and finishing activities are
        // dropped with only a debug log, so callers passing an application context see no toast.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            LogUtil.d(TAG, "");
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(context, message, isLength);
            }
        });
    }

    /**
     * A null context is ignored. Any other context is used directly on the calling thread.
     */
    public void showToast(final Context context, final String message, final boolean isLength) {
        if (context == null) {
            return;
        }
        // true maps to LENGTH_LONG and false maps to LENGTH_SHORT.
        int duration = isLength ? Toast.LENGTH_LONG:Toast.LENGTH_SHORT;
        Toast.makeText(context, message, duration).show();
    }

    /**
     * 通知方式
     */
    public void showShortToastGlobal(String message) {
        showToast(UserAppHelper.getApplication(), message, false);
    }

    /**
     * 显示短Toast
     */
    public void showShortToast(final Context context, final String message) {
        showToast(context, message, false);
    }

    /**
     * 按指定时长显示Toast
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public void showToastWithDuration(Context context, String message, int duration){
        // The duration is passed to makeText unchanged, without checking it against the two
        // standard constants.
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }

    private static final String TAG = "COM-ToastUtils";
}
