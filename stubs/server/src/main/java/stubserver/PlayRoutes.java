package stubserver;

/**
 * The player's reports: the play state of a chapter (op 1: the time played, sent with its
 * position). Play errors go to /yyting/stat/post.action (StartupRoutes).
 */
public final class PlayRoutes {

    private PlayRoutes() {
    }

    static void register(StubServer s) {
        s.route("/yyting/play/playState.action", call -> {
            s.log("play state " + call.query);
            return StubServer.envelope(0, "");
        });
    }
}
