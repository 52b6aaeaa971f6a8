/*
 * Hears a successful upgrade check, given the upgradeNeeded int.
 */
package com.common.route.upgrade;

public interface IInAppUpgradeCallback {
    void onQuestSuccess(int upgradeNeeded);
}
