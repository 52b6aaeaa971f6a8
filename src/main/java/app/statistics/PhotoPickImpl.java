package app.statistics;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.common.common.utils.LogUtil;
import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The photo pick provider: the album's or the camera's picture, saved in the app's cache, its path
 * and the result to the callback (type 1 album, 2 camera). The launcher is a fragment without a
 * view on the game's activity, which starts the pick and gets its result; a pick registers it where
 * it is not yet. The camera's picture is the one it hands back (no output file is given to it). The
 * crop flag is not used: the picture is handed on as picked.
 */
public class PhotoPickImpl implements PhotoPickProvider {
    private static final String LAUNCHER = "photo_pick_launcher";
    static final int ALBUM = 1;
    static final int CAMERA = 2;

    @Override
    public void registerPickLauncher(Activity activity) {
        activity.runOnUiThread(() -> launcher(activity));
    }

    @Override
    public void unregisterPickLauncher(Activity activity) {
        activity.runOnUiThread(() -> {
            Fragment launcher = activity.getFragmentManager().findFragmentByTag(LAUNCHER);
            if (launcher != null) {
                activity.getFragmentManager().beginTransaction().remove(launcher).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void pickPicFromAlbum(Activity activity, boolean crop, PhotoPickCallBack callBack) {
        Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.runOnUiThread(() -> launcher(activity).pick(ALBUM, album, callBack));
    }

    @Override
    public void pickPicFromCamera(Activity activity, boolean crop, PhotoPickCallBack callBack) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.runOnUiThread(() -> launcher(activity).pick(CAMERA, camera, callBack));
    }

    private static Launcher launcher(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        Launcher launcher = (Launcher) manager.findFragmentByTag(LAUNCHER);
        if (launcher == null) {
            launcher = new Launcher();
            manager.beginTransaction().add(launcher, LAUNCHER).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return launcher;
    }

    /** Starts one pick at a time and hands its result on. */
    public static class Launcher extends Fragment {
        private static final String TAG = "COM-PhotoPick";
        private PhotoPickCallBack callBack;
        private int type;

        void pick(int type, Intent intent, PhotoPickCallBack callBack) {
            this.type = type;
            this.callBack = callBack;
            try {
                startActivityForResult(intent, type);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "no app for " + intent.getAction());
                onActivityResult(type, Activity.RESULT_CANCELED, null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            PhotoPickCallBack done = callBack;
            if (requestCode != type || done == null) {
                return;
            }
            callBack = null;
            String path = resultCode == Activity.RESULT_OK && data != null ? save(data) : null;
            if (path != null) {
                done.onPickPath(path);
            }
            done.onPickResult(type, path != null ? 1 : 0);
        }

        /** The picked picture as a file in the cache, or null where there is none. */
        private String save(Intent data) {
            File dir = new File(getActivity().getCacheDir(), "photo_pick");
            File file = new File(dir, (type == ALBUM ? "album_" : "camera_") + System.currentTimeMillis() + ".jpg");
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                if (type == ALBUM) {
                    Uri uri = data.getData();
                    try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } else {
                    Bitmap picture = data.getParcelableExtra("data");
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                LogUtil.e(TAG, "picture not saved: " + e);
                file.delete();
                return null;
            }
        }
    }
}
