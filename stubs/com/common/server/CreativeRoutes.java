package com.common.server;

/**
 * Stand-in for the ad networks' creative hosts: the image of a Mintegral native campaign
 * (GET /mbridge/creative.png, the stand-in SDK's default campaign image) and the main image of a
 * Moloco native ad (GET /moloco/creative.png). Each answers a placeholder body; under
 * Robolectric's legacy graphics any bytes decode to a bitmap.
 */
public final class CreativeRoutes {
    private CreativeRoutes() {
    }

    static void install(GameServer game) {
        game.route("/mbridge/creative.png", call -> "placeholder creative");
        game.route("/moloco/creative.png", call -> "placeholder creative");
    }
}
