package resource;

import com.common.common.UserApp;

/**
 * The id of an app resource found by type and name, -1 when there is none.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getResId(String type, String name) {
        int id = UserApp.curApp().getResources().getIdentifier(name, type, UserApp.curApp().getPackageName());
        return id == 0 ? -1 : id;
    }
}
