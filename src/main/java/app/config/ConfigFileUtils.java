/*
 * Static helpers for the online-config code: they read, write, check and delete app-private files,
 * turn JSON text into a map, log under two tags, and wrap AES encryption with a settings-id
 * prefix. OssConfigLoader stores content through encryptWithPrefix then writeFile, and reads it
 * back through readFile then decryptWithPrefix, so both sides rely on the same settings id and the
 * shared key field. File and JSON failures are caught and logged or printed rather than thrown.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.AesCipher;
import com.common.common.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import codec.XorDecoder;

/**
 * 服务端配置文件操作类
 */
class ConfigFileUtils {

    /**
     * 本地文件加解密使用的秘钥
     */
    private static final String secretKey = XorDecoder.xorDecode(new byte[]{}, new byte[]{});

    /**
     * 写文件
     *
     * @param context  上下文
     * @param fileName 本地文件名
     * @param data     字符串内容
     */
    public static void writeFile(Context context, String fileName, String data) {
        // The stream is declared outside the try so the finally block can close it even when
        // opening or writing fails.
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file instead of appending, so after
            // a good write the file holds only this data.
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, as does the InputStreamReader in
            // readFile, so the two match on the same device.
            fileOutputStream.write(data.getBytes());
        } catch (Exception e) {
            // A failed write removes the file so no partial content is left; this matters because
            // OssConfigLoader.isDownloaded treats any non-empty file as already downloaded.
            deleteLocalFile(context, fileName);
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 记录日志
     *
     * @param message 日志内容
     */
    public static void logOss(String message) {
        LogUtil.log("COM-NewOnlineParams", message);
    }

    /**
     * 记录日志
     *
     * @param message 日志内容
     */
    public static void logGameCallback(String message) {
        LogUtil.log("COM-NewOnlineParams_gameCallback", message);
    }

    /**
     * json文本转换成Map
     */
    public static Map<String, Object> jsonToMap(String jsonText) {
        Map<String, Object> map = new HashMap<>();
        // Null or empty text gives an empty mutable map, never null.
        if (TextUtils.isEmpty(jsonText)) {
            return map;
        }
        try {
            Gson gson = new Gson();
            // 使用TypeToken获取正确的泛型类型
            java.lang.reflect.Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            // Gson yields null for the text "null", hence the check below; JSON numbers come back
            // as Double in an Object-valued map.
            map = gson.fromJson(jsonText, type);
            if (map == null) {
                map = new HashMap<>();
            }
        } catch (Exception e) {
            logOss("JSON转ObjectMap失败: " + e.getMessage());
            // Malformed JSON also gives an empty map, so a caller cannot tell bad input from an
            // empty object.
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * 检查文件是否存在
     *
     * @param context  上下文
     * @param filePath 文件路径
     */
    public static boolean fileExists(Context context,
                                     String filePath) {
        // The name is resolved under the app's private files directory, where openFileOutput
        // writes, so names given to writeFile can be checked here.
        File file = new File(context.getFilesDir(), filePath);
        return file.exists(); // 返回文件是否存在
    }

    /**
     * 加密算法
     *
     * @param content 原始文本
     * @return 加密后的字符串，带settingsId前缀
     */
    public static String encryptWithPrefix(String content) {
        // The settings id is put before the cipher text in the clear so decryptWithPrefix can tell
        // stored cipher text from plain text.
        String settingsId = UserAppHelper.getSettingsId();
        return settingsId + AesCipher.encrypt(content, secretKey);
    }

    /**
     * 解密算法
     *
     * @param content 已经加密后的字符串
     * @return 原始字符串
     */
    public static String decrypt(String content) {
        // Expects cipher text without the prefix; decryptWithPrefix strips it before calling here.
        return AesCipher.decrypt(content, secretKey, "0000000000000000");
    }

    /**
     * 解密带前缀的字符串，不带前缀时原样返回
     *
     * @param content 已经加密后的字符串，带前缀
     */
    public static String decryptWithPrefix(String content) {
        // 获取前缀
        String settingsId = UserAppHelper.getSettingsId();

        // 检查字符串是否以指定字符开头
        if (!TextUtils.isEmpty(content) && content.startsWith(settingsId)) {
            // 去掉前缀
            String newStr = content.substring(settingsId.length());
            // Example: with settings id "s1", stored text "s1Q2F" is cut to "Q2F" and decrypted;
            // text not starting with "s1" is returned unchanged.
            return decrypt(newStr);
        }
        return content;
    }

    /**
     * 删除本地文件
     */
    public static boolean deleteLocalFile(Context app, String fileName) {
        // Context.deleteFile returns false when no such file exists, so the result only says
        // whether something was removed.
        return app.deleteFile(fileName);
    }

    /**
     * 读取文件
     *
     * @param fileName 文件名
     * @return 文件内容
     */
    public static String readFile(Context app, String fileName) {
        StringBuilder content = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = app.openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            // readLine strips line terminators, so the lines are joined with no separators between
            // them.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so the method returns
            // an empty string rather than null.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

}
