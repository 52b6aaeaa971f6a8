/*
 * Copies a picture into the device gallery through GameHelper.copy2SystemDCIM and CopyFileUtil
 * under Robolectric. The first test checks the callbacks for an existing file, a missing path and
 * a file name without an extension. The second forces SDK_INT down to Android 9 so the copy must
 * first ask for storage permission, answers that request denied and then granted, and checks the
 * result codes and that the file appears under DCIM/Camera.
 */
package com.common.common.utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.common.common.JobTestSupport.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Environment;

import com.common.common.act.v2.HostAct;
import com.common.game.GameHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CopyFileUtilTest {

    @Test
    public void copiesToGalleryAndFailsOnMissingFile() throws Exception {
        HostAct act = Robolectric.buildActivity(HostAct.class).setup().get();
        File picture = new File(act.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        GameHelper.copy2SystemDCIM(picture.getAbsolutePath());
        // A path that does not exist on disk; it is copied between the good file and the
        // extension-less one, so its callback is the second in the list.
        GameHelper.copy2SystemDCIM(picture.getAbsolutePath() + ".gone");
        File noDot = new File(act.getFilesDir(), "shot");
        // Renaming instead of writing a second file leaves only the extension-less name on disk
        // for the third copy.
        assertTrue(picture.renameTo(noDot));
        GameHelper.copy2SystemDCIM(noDot.getAbsolutePath());
        // Callbacks arrive in call order: status=2 for the copied png, then status=1 for both the
        // missing path and the name without an extension.
        assertEquals(List.of("{status=2}", "{status=1}", "{status=1}"), callbacks("40")); // no type for the gallery
    }

    @Test
    public void beforeAndroid10AsksForStorageAndCopiesOnlyWhenGranted() throws Exception {
        List<Integer> results = new ArrayList<>();
        // SDK_INT is a static final field, so ReflectionHelpers overwrites it to reach the
        // pre-Android-10 permission path; the finally block puts back VANILLA_ICE_CREAM so the
        // lowered value does not outlive this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            for (int answer : new int[]{PERMISSION_DENIED, PERMISSION_GRANTED}) {
                // A fresh activity each pass makes getLastRequestedPermission return this pass's
                // request rather than the previous one.
                HostAct act = Robolectric.buildActivity(HostAct.class).setup().get();
                File picture = new File(act.getFilesDir(), "old.png");
                picture.createNewFile();
                CopyFileUtil.getInstance().copy2SystemDCIM(act, picture.getAbsolutePath(), results::add);
                ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
                // The same answer fills both entries of the grant array, so a pass is wholly
                // denied or wholly granted.
                act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // The denied pass reports 0 and the granted pass 2, in that order, through the result
        // callback.
        assertEquals(List.of(0, 2), results);
        // Only the granted pass copies, and the file keeps its name under DCIM/Camera.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/old.png").exists());
    }
}
