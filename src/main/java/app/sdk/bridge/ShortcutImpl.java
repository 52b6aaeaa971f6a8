/*
 * Publishes one dynamic feedback shortcut whose intent is the app's launch intent tagged with
 * EXTRA_SHORTCUT. Later calls recognise a start from it by comparing that extra with a key.
 * Reports go through StatisticHelper with the shortcut id as the "shortcut" parameter.
 * judgeIsGotoFeedback opens FeedBackActNew on the feedback host's page, from the game's main
 * activity when there is one.
 */
package app.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.R;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.net.HostManager;
import com.common.route.shortcut.ShortcutProvider;
import com.tallara.feedback.v2.FeedBackActNew;

import java.util.Collections;
import java.util.HashMap;

import app.statistics.StatisticHelper;

/**
 * The shortcut provider: publishes the app's feedback shortcut, which starts the app with the
 * shortcut's id in {@link #EXTRA_SHORTCUT}. The key the calls are given is the id of the shortcut
 * they handle: a start from that shortcut is reported, and the feedback one opens the feedback
 * screen.
 */
public class ShortcutImpl implements ShortcutProvider {
    public static final String EXTRA_SHORTCUT = "shortcut_id";
    public static final String FEEDBACK = "feedback";

    @Override
    public void init() {
        // Dynamic shortcuts need API 25 (N_MR1); on older systems, or with no launch intent,
        // nothing is published.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        Context context = UserAppHelper.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        // A shortcut's intent must have an action, hence ACTION_VIEW; the extra is what isFrom
        // reads back.
        launch.setAction(Intent.ACTION_VIEW).putExtra(EXTRA_SHORTCUT, FEEDBACK);
        ShortcutInfo feedback = new ShortcutInfo.Builder(context, FEEDBACK)
                .setShortLabel(context.getString(R.string.shortcut_feedback))
                .setIntent(launch)
                .build();
        // This replaces all of the app's dynamic shortcuts with this single one.
        context.getSystemService(ShortcutManager.class).setDynamicShortcuts(Collections.singletonList(feedback));
    }

    @Override
    public void uploadShortcutSubmitEvent(Intent intent, String key) {
        if (isFrom(intent, key)) {
            report("shortcut_submit", key);
        }
    }

    @Override
    public void judgeIsGotoFeedback(Intent intent, String key) {
        // Only key "feedback" with an intent whose shortcut_id is "feedback" goes on; any other
        // key returns.
        if (!FEEDBACK.equals(key) || !isFrom(intent, key)) {
            return;
        }
        Context context = UserAppHelper.getApplication();
        Activity host = UserApp.curApp() == null ? null : UserApp.curApp().getMainAct();
        Intent feedback = new Intent(context, FeedBackActNew.class)
                .putExtra("onlineUrl", HostManager.getInstance().getHost(FEEDBACK) + "/feedback/index.html")
                .putExtra("title", context.getString(R.string.shortcut_feedback));
        if (host == null) {
            // Starting from the application context needs a new task, so the flag is added only
            // when no main activity is available.
            feedback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        (host != null ? host : context).startActivity(feedback);
    }

    @Override
    public void uploadShortcutFeedbackEvent(Intent intent) {
        if (isFrom(intent, FEEDBACK)) {
            report("shortcut_feedback", FEEDBACK);
        }
    }

    private static boolean isFrom(Intent intent, String key) {
        // False for a null intent, an empty key or a missing extra, so a normal launch is never
        // reported.
        return intent != null && !TextUtils.isEmpty(key) && key.equals(intent.getStringExtra(EXTRA_SHORTCUT));
    }

    private static void report(String event, String shortcut) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("shortcut", shortcut);
        StatisticHelper.trackEventSync(event, params);
    }
}
