/*
 * Static facade that hands photo-picker launcher registration and album or camera picks to a
 * PhotoPickProvider from ServiceLocator. The provider is looked up lazily and cached. Each method
 * calls getProvider first to fill the static field and then uses the field directly. Picked
 * results come back only through the PhotoPickCallBack.
 */
package app.statistics;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import servicelocator.ServiceLocator;

public class PhotoPickHelper {
    private static PhotoPickProvider provider;

    /**
     * getProvider must run first, because it fills the static field that the next line reads.
     */
    public static void unregisterPicker(Activity activity) {
        if (getProvider() == null) {
            return;
        }
        provider.unregisterPickLauncher(activity);
    }

    public static void registerPicker(Activity activity) {
        if (getProvider() == null) {
            return;
        }
        provider.registerPickLauncher(activity);
    }
    public static void pickFromAlbum(Activity activity,PhotoPickCallBack callBack) {
        if (getProvider() == null) {
            return;
        }
        // A fixed true is passed for every album pick, and the camera path does the same; its
        // meaning is left to the provider.
        provider.pickPicFromAlbum(activity,true,callBack);
    }

    private static PhotoPickProvider getProvider() {
        if (provider == null) {
            provider = ServiceLocator.getInstance().getService(PhotoPickProvider.class);
        }
        return provider;
    }

    public static void pickFromCamera(Activity activity,PhotoPickCallBack callBack) {
        if (getProvider() == null) {
            return;
        }
        provider.pickPicFromCamera(activity,true,callBack);
    }
}
