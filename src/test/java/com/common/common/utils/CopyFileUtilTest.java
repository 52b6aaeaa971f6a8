package com.common.common.utils;

import static org.junit.Assert.assertEquals;

import com.common.common.act.v2.HostAct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopyFileUtilTest {

    @Test
    public void copiesToGalleryAndFailsOnMissingFile() throws Exception {
        HostAct act = Robolectric.buildActivity(HostAct.class).setup().get();
        File picture = new File(act.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        List<Integer> results = new ArrayList<>();
        CopyFileUtil.getInstance().copy2SystemDCIM(act, picture.getAbsolutePath(), results::add);
        CopyFileUtil.getInstance().copy2SystemDCIM(act, picture.getAbsolutePath() + ".gone", results::add);
        assertEquals(List.of(2, 1), results);
    }
}
