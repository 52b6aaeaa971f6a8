/*
 * Shared helpers for the account module: finding the foreground Activity through UserAppHelper,
 * running tasks or toasts on the UI thread, masking email and phone account names for display,
 * looking up string and dimension resources by name, logging under one tag with encoding outside
 * debug builds, and decrypting server responses. The static helpers and the lazily created
 * singleton keep no state of their own. Every Activity lookup goes back to UserAppHelper's current
 * activity context.
 */
package com.common.account.utils;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import codec.XorDecoder;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.AesCipher;
import com.common.common.utils.LogUtil;
import com.common.common.utils.LogUtils;
import com.common.common.utils.StringUtils;

import callback.UiTask;
import resource.ResourceUtils;

public class AccountHelper {

    private static volatile AccountHelper instance = null;

    /**
     * Runs uiTask only when a live top Activity exists; otherwise the task is silently dropped. On
     * the main thread it runs at once, synchronously. From any other thread it is posted to that
     * Activity's UI thread.
     */
    public static void runOnUi(UiTask uiTask) {
        Activity activity = getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                uiTask.run();
            } else {
                activity.runOnUiThread(() -> uiTask.run());
            }
        }
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when several
     * threads make the first call at the same time.
     */
    public static AccountHelper getInstance() {
        if (instance == null) {
            synchronized (AccountHelper.class) {
                if (instance == null) {
                    instance = new AccountHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Activity
     */
    public static Activity getTopActivity() {
        // Both a null Activity and a finishing one map to null, so callers need only a null check.
        Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return null;
    }

    //调试版本输出原文，否则输出编码后的内容
    public static void log(String log) {
        // In debug builds, or when log display is on, the text is logged verbatim. Otherwise it is
        // passed through LogUtils.encode and wrapped in #$# markers.
        if (UserApp.isDebugVersion() || UserApp.isShowLog()) {
            LogUtil.log("Account-LOGIN3.0", log);
        } else {
            LogUtil.log("Account-LOGIN3.0", "#$#" + LogUtils.encode(log) + "#$#");
        }
    }

    public void showToastOnUi(String message) {
        // Unlike runOnUi, this checks only for null, not isFinishing, and it always posts, even
        // when already on the main thread.
        Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(UserAppHelper.getInstance().getActivityContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(message);
                    toast.show();
                }
            });
        }
    }

    /**
     * 邮箱和手机号的账号名中间部分星号处理
     */
    public String maskAccount(String mAccountName) {
        try {
            if (mAccountName.contains("@")) {
                String mailSeparator = "@";
                String[] userNameArr = mAccountName.split(mailSeparator);
                String userCodeName = userNameArr[0];
                int codeLength = userCodeName.length();
                int subLength = codeLength / 2;
                userCodeName = new StringBuffer(userCodeName).replace(subLength + 1, codeLength - 1, "***").toString() + mailSeparator + userNameArr[1];
                return userCodeName;
            } else {
                if (mAccountName.contains("_")) {
                    mAccountName = mAccountName.split("_")[1];
                }

                mAccountName = new StringBuffer(mAccountName).replace(3, mAccountName.length() - 4, "***").toString();
            }
        } catch (Exception e) {
            // Some inputs make replace or split throw: null, a local part of one or two
            // characters, a non-email name of six or fewer characters, or nothing after the
            // underscore. The name is then returned as it stood, which may already be the part
            // after the underscore.
            LogUtil.log("Account-LOGIN3.0", "mkNumber: " + mAccountName);
        }
        return mAccountName;
    }

    /**
     * 通过资源名称获取资源字符串
     */
    public String getStringByName(String strName) {
        Activity ctx = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (ctx == null)
            return "";

        // getResId returns -1 for an unknown name. That case and a missing Activity both return an
        // empty string.
        int resId = ResourceUtils.getResId("string", strName);
        if (resId == -1) {
            return "";
        }
        return ctx.getString(resId);
    }

    /**
     * 通过资源名称获取尺寸值
     */
    public int getDimenByName(String dimenName) {
        // 14 is the fallback when there is no Activity or no dimen resource with that name.
        Activity ctx = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (ctx == null)
            return 14;

        int resId = ResourceUtils.getResId("dimen", dimenName);
        if (resId == -1) {
            return 14;
        }
        // The dimen is read back in its string form, parsed by StringUtils.parseDimension, then
        // cast to int.
        return (int) StringUtils.parseDimension(ctx.getString(resId));
    }

    /**
     * Builds and shows the toast on the calling thread, so call it from the main thread. Use
     * showToastOnUi from other threads.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(UserAppHelper.getInstance().getActivityContext(), "", Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }

    /**
     * 接口返回内容解密
     *
     * @param content 内容json
     * @return 解码后的内容
     */
    public String decrypt(String content) {
        // Null or empty content is returned unchanged.
        if (TextUtils.isEmpty(content))
            return content;
        // Any decryption failure prints the stack trace and returns the input unchanged. Callers
        // such as the login response handler may therefore receive the still-encrypted text.
        try {
            String key = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
            return AesCipher.decrypt(content, key, "0000000000000000");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
