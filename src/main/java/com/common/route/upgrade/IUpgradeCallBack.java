/*
 * Hears the action, as an int, that was taken on the upgrade dialog.
 */
package com.common.route.upgrade;

public interface IUpgradeCallBack {
    void showDialogCallback(int action);
}
