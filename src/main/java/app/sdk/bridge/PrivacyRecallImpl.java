package app.sdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;

import com.common.common.R;
import com.common.common.UserApp;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.privacy.PrivacyRecallProvider;

/**
 * The privacy recall provider: the user may withdraw the privacy consent once; the recall screen is a
 * dialog on the game's activity that asks, and a confirmed recall is kept (flag "privacy_recalled").
 */
public class PrivacyRecallImpl implements PrivacyRecallProvider {
    private static final String PREFS = "privacy_recall";
    private static final String RECALLED = "privacy_recalled";

    @Override
    public boolean showPrivacyRecall() {
        return !SharedPreferencesUtil.getInstance().getBooleanWithTag(PREFS, RECALLED, false);
    }

    @Override
    public void openPrivacyRecallAct() {
        Activity host = UserApp.curApp() == null ? null : UserApp.curApp().getMainAct();
        if (host == null || !showPrivacyRecall()) {
            return;
        }
        host.runOnUiThread(() -> new AlertDialog.Builder(host)
                .setTitle(R.string.privacy_recall_title)
                .setMessage(R.string.privacy_recall_message)
                .setPositiveButton(R.string.privacy_recall_confirm,
                        (dialog, which) -> SharedPreferencesUtil.getInstance().setBooleanWithTag(PREFS, RECALLED, true))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }
}
