/*
 * Runs the host activity under Robolectric and checks, from what the game template logs under
 * GameAct.TAG, that lifecycle calls reach the template in order and that an ad-click callback
 * reaches the engine. gameLines drops the region callback lines, whose timing depends on consent,
 * so the lifecycle lists can be compared by position.
 */
package com.common.common.act.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.GameAct;
import com.common.common.UserApp;
import com.common.game.AdmobSdkInitializer;

import app.callback.CallbackDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads the whole log for the tag on each call, so a later call also returns the earlier
     * entries; the subList check after teardown relies on that.
     */
    private static List<String> gameLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameAct.TAG)) {
            // The launcher's consent tells the game the region (callback 91) when it is through.
            if (!item.msg.startsWith("callback 91 ")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void hostLoadsTemplateAndForwardsAfterFirstFocus() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UserApp);
        assertSame(app, UserApp.curApp());

        // setup() drives create, start and resume. The activity must then be the app's main
        // activity, and the proxy's env must be the AdMob initializer singleton.
        ActivityController<HostAct> controller = Robolectric.buildActivity(HostAct.class).setup();
        assertSame(controller.get(), UserApp.curApp().getMainAct());
        assertSame(AdmobSdkInitializer.getInstance(), ActLifecycleProxy.getInstance().getEnv());
        // The host's own onStart and onResume ran before the first focus, so they fell back to the
        // activity; the template got start, resume and focus once each from the proxy.
        assertEquals(List.of("GameAct onCreate", "GameAct onStart", "GameAct onResume",
                "GameAct onWindowFocusChanged true"), gameLines());

        controller.pause().stop().destroy();
        // Indexes 4 to 6 follow the four start lines, so no other game line may be logged between
        // start-up and teardown.
        assertEquals(List.of("GameAct onPause", "GameAct onStop", "GameAct onDestroy"),
                gameLines().subList(4, 7));
    }

    @Test
    public void callbackReachesEngineThroughEnv() {
        Robolectric.buildActivity(HostAct.class).setup();
        // A click on ad type 3 is expected to appear in the game log as callback 71 with
        // adzType=3.
        CallbackDispatcher.getInstance().reportAdClick(3);
        assertTrue(gameLines().contains("callback 71 {adzType=3}"));
    }
}
