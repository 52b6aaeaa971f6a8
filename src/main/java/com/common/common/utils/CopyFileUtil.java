/*
 * Copies a file into shared storage so the device gallery can show it, and reports each outcome
 * through CopyCallback: 0 when storage permission is refused, 1 on any failure and 2 on success.
 * Below Android 10, copy2SystemDCIM checks or requests write permission, then copyFile copies the
 * bytes into DCIM/Camera and asks the media scanner to index the target. From Android 10 on, it
 * inserts a MediaStore image row under Pictures and streams the source into the returned uri. On
 * the permission path, the host Activity must forward its permission results to
 * onRequestPermissionsResult.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.common.common.permission.PermissionHelper;
import com.common.common.permission.PermissionRequest;
import com.common.common.permission.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class CopyFileUtil {
    /**
     * Volatile so the double-checked locking in getInstance never gives another thread a partly
     * built object.
     */
    private volatile static CopyFileUtil instance;
    private static String TAG = "CopyFileUtil";
    /**
     * Set only when copy2SystemDCIM has to request permission; until then it is null and
     * onRequestPermissionsResult does nothing.
     */
    private PermissionHelper permissionHelper;

    private CopyFileUtil() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static CopyFileUtil getInstance() {
        if (instance == null) {
            synchronized (CopyFileUtil.class) {
                if (instance == null) {
                    instance = new CopyFileUtil();
                }
            }
        }
        return instance;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Android 10 以上适配，将输入流写入指定 uri
     */
    private static void writeStream(Context context, Uri uri, InputStream inputStream, CopyCallback callback) {
        // ContentResolver.insert can return a null uri; either null input is reported as 1 before
        // anything is opened.
        if (uri == null || inputStream == null) {
            callback.onResult(1);
            return;
        }

        OutputStream outStream = null;
        try {
            outStream = context.getContentResolver().openOutputStream(uri);
            int byteCount = 0;
            byte[] bytes = new byte[1024];
            // Copies in 1024-byte chunks and flushes after each write until read returns -1;
            // result 2 is reported once the last chunk is written, before the streams are closed.
            while (true) {
                byteCount = inputStream.read(bytes);
                if (byteCount != -1) {
                    outStream.write(bytes, 0, byteCount);
                    outStream.flush();
                }
                if (byteCount == -1)
                    break;
            }
            callback.onResult(2);

            inputStream.close();
            outStream.close();
        } catch (Exception e) {
            callback.onResult(1);
            e.printStackTrace();
        } finally {
            // Closes the output again so it is released even when the copy throws midway; the
            // input is closed only on the success path.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void copyToMediaStore(Context context, InputStream inputStream, String fileName, CopyCallback callback) {
        if (inputStream == null) {
            callback.onResult(1);
            return;
        }
        ContentValues values = new ContentValues();
        String currentTime = System.currentTimeMillis() + "";
        currentTime += new Random().nextInt(100);
        // The stamp goes before the first dot: "a.b.jpg" becomes "a" + millis + a random 0–99 +
        // ".b.jpg", and a name without a dot gets it appended at the end, keeping repeated copies
        // of one file apart.
        int position = fileName.contains(".") ? fileName.indexOf(".") : fileName.length();
        fileName = fileName.substring(0, position) + currentTime + fileName.substring(position);
        LogUtil.d(TAG, "fileName:" + fileName);

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // From Android 10 the row is placed by RELATIVE_PATH under Pictures; older releases get
        // the absolute file path in DATA instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            values.put(MediaStore.MediaColumns.DATA,
                    Environment.getExternalStorageDirectory()
                            + File.separator +
                            Environment.DIRECTORY_PICTURES + File.separator
                            + fileName);
        }

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writeStream(context, uri, inputStream, callback);

    }

    /**
     * Must be called from the host Activity's permission callback, otherwise a request made by
     * copy2SystemDCIM never reaches onGranted or onDenied.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.d(TAG, "requestPermissionsResult---requestCode:" + requestCode + ",permissions:" + permissions + ",grantResults:" + grantResults);
        if (getPermissionHelper() != null) {
            getPermissionHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    public void copy2SystemDCIM(Context context, String copyFile, CopyCallback callback) {
        LogUtil.d(TAG, "copy2SystemDCIM---copyFile:" + copyFile);
        // copyFile must contain "/". The name is cut from the last slash inclusive, so
        // "/a/b/pic.jpg" gives "/pic.jpg", which is appended directly after "/Camera".
        String fileName = copyFile.substring(copyFile.lastIndexOf("/"), copyFile.length());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LogUtil.d(TAG, "");

            // Writing into public DCIM here needs WRITE_EXTERNAL_STORAGE; if it is already granted
            // the copy runs at once, otherwise it waits for the permission dialog.
            if (PermissionUtil.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtil.d(TAG, "copy2SystemDCIM---hasPermission");
                copyFile(context,
                        new File(copyFile),
                        new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM)
                                .toString() + "/Camera" + fileName), Boolean.FALSE, callback);
            } else {
                // Context is cast to Activity here, so callers on this path must pass an Activity.
                // The helper is kept in the field so forwarded results can reach it under request
                // code 2333.
                permissionHelper = new PermissionHelper((Activity) context, new PermissionRequest() {
                    @Override
                    public int getRequestCode() {
                        return 2333;
                    }

                    @Override
                    public String[] getPermissions() {
                        return new String[]{
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                    }

                    @Override
                    public void onGranted() {
                        LogUtil.d(getTag(), "requestPermissionsSuccess");
                        copyFile(context,
                                new File(copyFile),
                                new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM)
                                        .toString() + "/Camera" + fileName), Boolean.FALSE, callback);
                    }

                    @Override
                    public void onDenied() {
                        LogUtil.d(getTag(), "requestPermissionsFail");
                        // Denial is the only case that reports 0.
                        callback.onResult(0);
                    }
                });
                permissionHelper.request();
            }

        } else {
            LogUtil.d(TAG, "");
            try {
                // Android 10+ goes through MediaStore and needs no storage permission here; a
                // missing source surfaces as FileNotFoundException and is reported as 1.
                copyToMediaStore(context, new FileInputStream(copyFile), fileName, callback);
            } catch (FileNotFoundException | IllegalArgumentException e) { // or a type the gallery can't tell
                e.printStackTrace();
                callback.onResult(1);
            }
        }
    }

    /**
     * Reports 1 and returns early unless the source exists, is a regular file and is readable;
     * missing parent folders of the target are created before copying.
     */
    public void copyFile(Context context, File fromFile, File toFile, Boolean rewrite, CopyCallback callback) {
        if (!fromFile.exists()) {
            LogUtil.d(TAG, "copyfile---!fromFile.exists");
            callback.onResult(1);
            return;
        }

        if (!fromFile.isFile()) {
            LogUtil.d(TAG, "copyfile---!fromFile.isFile");
            callback.onResult(1);
            return;
        }
        if (!fromFile.canRead()) {
            LogUtil.d(TAG, "copyfile---!fromFile.canRead");
            callback.onResult(1);
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        // With rewrite true, an existing target is deleted first. With false, FileOutputStream
        // still truncates and overwrites it. rewrite must not be null, because it is unboxed here.
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(fromFile);
            fileOutputStream = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
            LogUtil.d(TAG, "copy file success");
            callback.onResult(2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onResult(1);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(1);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after both a completed copy and an I/O failure, though not after the early returns,
        // so the gallery indexes the target path.
        MediaScannerConnection.scanFile(context, new String[]{toFile.getAbsolutePath()}, null, null);
    }

    /**
     * Receives the outcome code: 0 permission denied, 1 failure, 2 success.
     */
    public interface CopyCallback {
        void onResult(int res);
    }
}
