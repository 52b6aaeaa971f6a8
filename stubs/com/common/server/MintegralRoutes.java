package com.common.server;

/**
 * Stand-in for the Mintegral ad network's creative host: the image of a native campaign
 * (GET /mbridge/creative.png, the stand-in SDK's default campaign image). It answers a
 * placeholder body; under Robolectric's legacy graphics any bytes decode to a bitmap.
 */
public final class MintegralRoutes {
    private MintegralRoutes() {
    }

    static void install(GameServer game) {
        game.route("/mbridge/creative.png", call -> "placeholder creative");
    }
}
