package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a test may ask of the server, over HTTP (the tests run in another class loader than the
 * server): /stub/failNext, /stub/statusNext, /stub/log, /stub/calls, /stub/markPaid,
 * /stub/trialDays, /stub/endMembership. StubControl calls them.
 */
final class ControlRoutes {

    private ControlRoutes() {
    }

    static void register(StubServer s) {
        s.route("/stub/failNext", call -> {
            s.failNext(call.param("path"), call.intParam("code", 500));
            return StubServer.envelope(0, "");
        });
        s.route("/stub/statusNext", call -> {
            s.statusNext(call.param("path"), call.intParam("status", 1));
            return StubServer.envelope(0, "");
        });
        s.route("/stub/log", call -> StubServer.okList(s.log()));
        s.route("/stub/calls", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (StubServer.Call c : s.calls(call.param("path"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("method", c.method);
                item.put("query", c.query);
                item.put("form", c.form);
                item.put("body", new String(c.body, java.nio.charset.StandardCharsets.ISO_8859_1));
                Map<String, String> headers = new LinkedHashMap<>();
                c.headers.forEach((k, v) -> headers.put(k.toLowerCase(), v.get(v.size() - 1)));
                item.put("headers", headers);
                list.add(item);
            }
            return StubServer.okList(list);
        });
        s.route("/stub/trialDays", call -> {
            s.giveTrialDays(call.intParam("days", 0));
            return StubServer.envelope(0, "");
        });
        s.route("/stub/endMembership", call -> {
            s.user(call).vipExpireTime = System.currentTimeMillis();
            return StubServer.envelope(0, "");
        });
        s.route("/stub/markPaid", call -> {
            s.markPaid(call.param("orderNo"));
            return StubServer.envelope(0, "");
        });
    }
}
