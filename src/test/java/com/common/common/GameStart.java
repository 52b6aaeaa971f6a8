package com.common.common;

import com.common.common.act.v2.HostAct;
import com.common.server.GameServer;

import app.callback.CallbackDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric (the README's start command): UserApp, the host activity
 * and the example GameAct, with the stand-in server on loopback, printing what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameServer server = GameServer.start();
        ActivityController<HostAct> host = Robolectric.buildActivity(HostAct.class).setup();
        CallbackDispatcher.getInstance().reportAdClick(1);
        host.pause().stop().destroy();
        server.stop();
    }
}
