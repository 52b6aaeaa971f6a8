package com.common.common;

import com.common.common.act.v2.HostAct;

import app.callback.CallbackDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric (the README's start command): UserApp, the host activity
 * and the example GameAct, printing what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ActivityController<HostAct> host = Robolectric.buildActivity(HostAct.class).setup();
        CallbackDispatcher.getInstance().reportAdClick(1);
        host.pause().stop().destroy();
    }
}
