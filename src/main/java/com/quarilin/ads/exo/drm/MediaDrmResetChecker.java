/*
 * Tests whether a throwable is a MediaDrmResetException, callable only on API 23 and up.
 */
package com.quarilin.ads.exo.drm;

import android.media.MediaDrmResetException;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi(23)
final class MediaDrmResetChecker {
    @DoNotInline
    public static boolean isMediaDrmReset(@Nullable Throwable error) {
        // A null error yields false.
        return error instanceof MediaDrmResetException;
    }
}
