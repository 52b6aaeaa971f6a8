/*
 * Declares announcement hooks run on a config change and once the game's first scene has loaded.
 */
package com.common.route.announcement;

import android.content.Context;

public interface AnnouncementProvider {
    void onConfigChanged();
    void initInGameFirstSceneLoadEnd(Context context);
}
