/*
 * Helpers for a feedback screen: one fills a JSON request body with device, app and locale fields,
 * one maps the current locale to a language code, and others copy picked images into a "feedback"
 * cache folder, decode them downsampled and empty that folder again. copyImageToFeedback writes to
 * the external cache dir when one exists and the internal one otherwise, which is why
 * clearFeedbackCache empties the "feedback" folder in both. dpToPx enlarges dp values by a factor
 * that grows with the smallest screen width.
 */
package feedback.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.common.common.AppConfig;
import com.common.common.net.NetUtil;
import com.common.common.utils.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class FeedbackUtils {
    
    public static void addCommonParams(JSONObject jsonObject, Context context) {
        // Fills the given object in place; any exception is printed and stops filling, so the
        // object can be left partly filled.
        try {
            String deviceInfoString = UserAppHelper.getDeviceInfoString(false);

            jsonObject.put("deviceid", deviceInfoString);
            // SDK-type apps send a proxy flag and the common app id, while others send the
            // settings id.
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                jsonObject.put("proxy", "1");
                jsonObject.put("appid", CommonUtil.getAppId());
            } else {
                jsonObject.put("appid", UserAppHelper.getSettingsId());
            }
            jsonObject.put("pkgid", UserAppHelper.getAppLabel(context));// 包名
            jsonObject.put("appver", UserAppHelper.getAppKey(context));
            jsonObject.put("devver", "1.1");
            String deviceInfoString2 = String.format(Locale.ENGLISH, "", Build.MANUFACTURER, Build.PRODUCT, Build.BRAND,
                    Build.MODEL);
            jsonObject.put("devicemodel", deviceInfoString2);
            jsonObject.put("", "1");
            jsonObject.put("osver", Build.VERSION.RELEASE);
            jsonObject.put("", UserAppHelper.getChannel());// 渠道
            jsonObject.put("lang", getLanguageCode());
            // The "isroot" flag is filled from the emulator check, giving "1" or "0".
            jsonObject.put("isroot", UserAppHelper.isEmulator() ? "1" : "0");
            jsonObject.put("version", "1.0");

            // "feedsupport" is "1" when the "isFeedbackSupportImage" app config flag is true,
            // otherwise "2" together with a "fileNames" field.
            if (AppConfig.getBoolean("isFeedbackSupportImage", false)) {
                jsonObject.put("feedsupport", "1");
            } else {
                jsonObject.put("feedsupport", "2");
                jsonObject.put("fileNames", "");
            }

            String styleType = NetUtil.getInstance().getStyleType();
            // "styletype" is added only when the net helper reports a non-empty value.
            if (!TextUtils.isEmpty(styleType)) {
                jsonObject.put("styletype", styleType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据屏幕最小宽度返回缩放比例
     */
    private static float getScreenScale(Context context) {
        // Picks the factor from the smallest width in dp: at least 840 gives 16/9, at least 720
        // gives 14/9, at least 600 gives 12/9, and narrower screens get 1.
        int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestScreenWidthDp >= 840) {
            return 16f / 9.0f;
        } else if (smallestScreenWidthDp >= 720) {
            return 14f / 9.0f;
        } else if (smallestScreenWidthDp >= 600) {
            return 12f / 9.0f;
        }
        return 1f;
    }

    public static String getLanguageCode() {
        String languageCode;

        Locale locale;
        // From Build.VERSION_CODES.N on, the first entry of the default LocaleList is the user's
        // top preferred locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 版本23以上（Android 7.0）
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        // Compares the language group by group in order, the first match wins, and a language
        // matched by no group yields "other".
        String language = locale.getLanguage();
        if (language.contains("")) {
            if (locale.toString().contains("") || locale.toString().contains("")) {
                languageCode = "";
            } else {
                languageCode = "";
            }
        } else if (Locale.ENGLISH.getLanguage().equals(language)
                || Locale.UK.getLanguage().equals(language)
                || Locale.US.getLanguage().equals(language)
        ) {
            languageCode = "";
        } else if (Locale.FRANCE.getLanguage().equals(language)
                || Locale.FRENCH.getLanguage().equals(language)
        ) {
            languageCode = "";
        } else if (Locale.ITALIAN.getLanguage().equals(language)
                || Locale.ITALY.getLanguage().equals(language)
        ) {
            languageCode = "";
        } else if (Locale.GERMAN.getLanguage().equals(language)
                || Locale.GERMANY.getLanguage().equals(language)
                || Locale.GERMAN.getLanguage().equals(language)
        ) {
            languageCode = "";
        } else if (Locale.KOREAN.getLanguage().equals(language)
                || Locale.KOREA.getLanguage().equals(language)
        ) {
            languageCode = "";
        } else if (Locale.JAPAN.getLanguage().equals(language)
                || Locale.JAPANESE.getLanguage().equals(language)
        ) {
            languageCode = "";
        } else if ("".equalsIgnoreCase(language)
                || "".equalsIgnoreCase(language)
                || "".equalsIgnoreCase(language)
                || "".equalsIgnoreCase(language)
                || "".equalsIgnoreCase(language)
                || "".equalsIgnoreCase(language)
                || "".equalsIgnoreCase(language)
                || "".equalsIgnoreCase(language)
        ) {
            languageCode = "";
        } else {
            languageCode = "other";
        }


        return languageCode;
    }

    /**
     * 递归删除目录下的文件
     */
    public static void deleteRecursively(File file) {
        // Deletes every plain file below the given directory, descending into subdirectories, but
        // never deletes a directory itself. A null, missing or plain-file argument does nothing,
        // and any Throwable is swallowed.
        try {
            if (file == null || !file.exists()) {
                return;
            }
            if (file.isFile()) {
                // 单个文件不处理，只清理目录下的内容
                return;
            }

            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, so there is nothing to walk.
            if (files == null) {
                return;
            }
            for (File f : files) {
                if (f == null) continue;
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * 根据请求的宽度和高度计算SampleSize
     *
     * @param options   {@link BitmapFactory.Options}
     * @param reqWidth  请求的宽度
     * @param reqHeight 请求的高度
     * @return 计算得SampleSize(一定是 2 的指数)
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        // Doubles the sample size while half the image, divided by it, still covers both requested
        // sides. Example: 4000x3000 with 1000x1000 requested gives halves 2000 and 1500; size 1
        // passes, size 2 gives 750, which is below 1000, so the result is 2. Images already within
        // both bounds get 1.
        if (outHeight > reqHeight || outWidth > reqWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;
            while ((halfHeight / sampleSize) >= reqHeight
                    && (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }

        return Math.max(1, sampleSize);
    }

    /**
     * 将文件压缩为Bitmap, 低质量高压缩
     * <p>
     * 第一次解码失败时以加倍的缩放系数再试一次
     *
     * @param pathName  文件名
     * @param reqWidth  请求宽度
     * @param reqHeight 请求高度
     * @return Bitmap数据
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }

        Bitmap bitmap = null;

        BitmapFactory.Options opts;
        int sampleSize;
        try {
            opts = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, opts);
            // 计算缩放系数
            sampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            // RGB_565 uses two bytes per pixel, half of the default ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            bitmap = BitmapFactory.decodeFile(pathName, opts);
        } catch (Throwable t) {
        }

        if (bitmap != null) {
            return bitmap;
        }

        // Reached when the first decode returned null or threw, for example an OutOfMemoryError,
        // which the Throwable catch also takes.
        try {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, opts);
            // 计算缩放系数
            sampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
            sampleSize *= 2;
            opts = new BitmapFactory.Options();
            // Doubles the computed factor with a floor of 2, e.g. 2 becomes 4, so a 4000x3000 file
            // decodes to 1000x750.
            opts.inSampleSize = Math.max(2, sampleSize);
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            bitmap = BitmapFactory.decodeFile(pathName, opts);
            return bitmap;
        } catch (Throwable t) {
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Scales and rounds before converting: 10 dp on a 600 dp wide screen becomes round(13.33),
        // so 13 is converted.
        return CommonUtil.dpToPx(context, Math.round(dp * getScreenScale(context)));
    }


    /**
     * Clears both locations because copyImageToFeedback may have used either; a null cache dir is
     * skipped by deleteRecursively's null check.
     */
    public static void clearFeedbackCache(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        File internalCacheDir = context.getCacheDir();
        final File feedbackCacheDir = externalCacheDir == null ? null : new File(externalCacheDir, "feedback");
        final File feedbackInternalCacheDir = internalCacheDir == null ? null : new File(internalCacheDir, "feedback");
        deleteRecursively(feedbackCacheDir);
        deleteRecursively(feedbackInternalCacheDir);
    }


    /**
     * Returns the absolute path of the copy, or an empty string when the source is missing, is not
     * a file, or the copy throws an IOException.
     */
    public static String copyImageToFeedback(String sourcePath, int index, Activity activity) {
        if (TextUtils.isEmpty(sourcePath)) return "";

        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists() || !sourceFile.isFile()) {
            return "";
        }

        File feedbackCacheDir = activity.getExternalCacheDir() != null
                ? activity.getExternalCacheDir()
                : activity.getCacheDir();

        File targetDir = new File(feedbackCacheDir, "feedback");
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        // The name is always ".jpg" whatever the source format; current millis plus index keeps
        // copies made in the same millisecond apart when indices differ.
        File targetFile = new File(targetDir, System.currentTimeMillis() + "_" + index + ".jpg");

        java.io.FileInputStream fis = null;
        java.io.FileOutputStream fos = null;
        try {
            fis = new java.io.FileInputStream(sourceFile);
            fos = new java.io.FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return targetFile.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not skip
            // closing the output.
            try {
                if (fis != null) fis.close();
            } catch (IOException ignore) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException ignore) {
            }
        }
    }
}
