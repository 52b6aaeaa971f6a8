package com.common.common;

import com.common.common.act.v2.HostAct;
import com.common.server.GameServer;

import app.callback.CallbackDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric (the README's start command): UserApp, the host activity
 * and the example GameAct, with the stand-in server on loopback (up before the application, which
 * is made lazily, so that the start's online config refresh reaches it), printing what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class GameStart {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameServer server = GameServer.start();
        server.store.put("config.level_cap", "30");
        ActivityController<HostAct> host = Robolectric.buildActivity(HostAct.class).setup();
        // The online config's load state (callback 83) comes once its fetch is through.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("GAME").stream()
                .noneMatch(line -> line.msg.startsWith("callback 83 ")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("online param level_cap = " + KeyboardUtil.getOnlineConfigParams("level_cap"));
        CallbackDispatcher.getInstance().reportAdClick(1);
        host.pause().stop().destroy();
        server.stop();
    }
}
