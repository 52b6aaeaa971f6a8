package resource;

import com.common.common.UserAppHelper;

/** Looks a resource of the app up by its type and name ("drawable", "ic_ad_close"). */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static int getResId(String type, String name) {
        android.app.Application app = UserAppHelper.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
