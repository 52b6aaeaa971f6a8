package com.common.server;

/**
 * Stand-in for the Moloco ad network's creative host: the main image of a native ad
 * (GET /moloco/creative.png, the stand-in SDK's image). It answers a placeholder body; under
 * Robolectric's legacy graphics any bytes decode to a bitmap.
 */
public final class MolocoRoutes {
    private MolocoRoutes() {
    }

    static void install(GameServer game) {
        game.route("/moloco/creative.png", call -> "placeholder creative");
    }
}
