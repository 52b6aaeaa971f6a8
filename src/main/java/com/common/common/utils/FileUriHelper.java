package com.common.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uris for the app's files.
 */
public class FileUriHelper {

    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
