package com.common.server;

/**
 * Stand-in for the online feedback page that the feedback screen (FeedBackActNew) shows:
 * GET /feedback/index.html (where the feedback shortcut opens it) gives the page (a text, an
 * image input and a close button on the screen's "FeedBackAct" script bridge); the page's form comes back as a POST to the same path, which keeps
 * it in the store under "feedback.N" (N counts from 1) and shows the page again.
 */
final class FeedbackRoutes {

    private static final String PAGE = "<!DOCTYPE html><html><head><title>Feedback</title></head><body>"
            + "<form method=\"post\" enctype=\"multipart/form-data\">"
            + "<textarea name=\"content\"></textarea>"
            + "<input type=\"file\" name=\"image\" accept=\"image/*\">"
            + "<button type=\"submit\">Send</button></form>"
            + "<button onclick=\"FeedBackAct.jsCallMobileFinishActivity()\">Close</button>"
            + "</body></html>";

    static void install(GameServer game) {
        game.route("/feedback/index.html", call -> {
            if ("POST".equals(call.method)) {
                long sent = game.store.keySet().stream().filter(key -> key.startsWith("feedback.")).count();
                game.store.put("feedback." + (sent + 1), call.body);
            }
            return PAGE;
        });
    }
}
