package app.sdk.bridge;

import android.app.Activity;

import com.common.route.upgrade.IUpgradeCallBack;

import app.callback.CallbackDispatcher;

/**
 * The upgrade check the game's first scene starts: the in-app upgrade rules and the store decide,
 * the game is told whether to show its upgrade prompt (and with a close button or not).
 */
public class UpgradeChecker {

    /** The callback gets 1 when the game is told to show the prompt, else 0. */
    public static void check(Activity activity, final IUpgradeCallBack callback) {
        InAppUpgradeHelper.checkUpgrade(new InAppUpgradeHelper.UpgradeCheckCallback() {
            @Override
            public void onUpgradeChecked(int showFlag, int closeFlag) {
                CallbackDispatcher.getInstance().reportUpgradeState(showFlag, closeFlag);
                if (callback != null) {
                    callback.showDialogCallback(showFlag);
                }
            }
        });
    }
}
