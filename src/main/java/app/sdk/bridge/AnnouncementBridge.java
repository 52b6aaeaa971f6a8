/*
 * Forwards config-change and first-scene-loaded events to the announcement provider. The provider
 * is looked up in the service locator on each call, and when none is registered the call does
 * nothing.
 */
package app.sdk.bridge;

import android.content.Context;

import com.common.route.announcement.AnnouncementProvider;

import servicelocator.ServiceLocator;

public class AnnouncementBridge {

    public static void notifyConfigChanged() {
        AnnouncementProvider provider = ServiceLocator.getInstance().getService(AnnouncementProvider.class);
        if (provider != null) {
            provider.onConfigChanged();
        }
    }

    public static void notifyFirstSceneLoaded(Context cxt) {
        AnnouncementProvider provider = ServiceLocator.getInstance().getService(AnnouncementProvider.class);
        if (provider != null) {
            provider.initInGameFirstSceneLoadEnd(cxt);
        }
    }
}
