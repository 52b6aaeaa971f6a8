/*
 * Declares an enabled check, init with a Context, and an upgrade check answered through
 * IInAppUpgradeCallback.
 */
package com.common.route.upgrade;

import android.content.Context;

public interface InAppUpgradeProvider {
    boolean isEnable();
    void init(Context context);
    void checkUpgradeInfo(IInAppUpgradeCallback callback);
}
