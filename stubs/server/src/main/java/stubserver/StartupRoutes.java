package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Calls made at start-up: strategies, online config, anonymous registration, temporary token,
 * user info, device info upload and the page/api log upload.
 */
public final class StartupRoutes {

    private StartupRoutes() {
    }

    static void register(StubServer s) {
        // type 1 gives one row of every mark (with its own type); the app then reloads changed types
        s.route("/yyting/userclient/ClientGetStrategy.action", call -> StubServer.okList(s.catalogue.getAsJsonArray("strategies")));
        s.route("/yyting/userclient/ClientGetAllStrategy.action", call -> {
            List<String> types = Arrays.asList(String.valueOf(call.param("types")).split(","));
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.catalogue.getAsJsonArray("strategies")) {
                if (types.contains(e.getAsJsonObject().get("type").getAsString())) {
                    rows.add(e);
                }
            }
            return StubServer.okList(rows);
        });
        s.route("/yyting/system/config.action", call -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : s.catalogue.getAsJsonObject("config").entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("key", e.getKey());
                item.addProperty("value", e.getValue().getAsString());
                list.add(item);
            }
            Map<String, Object> reply = StubServer.okList(list);
            reply.put("version", 1);
            reply.put("count", list.size());
            return reply;
        });
        // the meta (the app's encrypted device info) is kept as sent; a call without one is refused
        s.route("/yyting/usercenter/AutoRegister.action", call -> {
            if (call.param("meta") == null || call.param("meta").isEmpty()) {
                return StubServer.error(1, "缺少设备信息");
            }
            StubServer.User user = s.newUser();
            Map<String, Object> reply = StubServer.envelope(0, "");
            reply.put("token", user.token);
            reply.put("nickname", user.nickname);
            reply.put("userState", user.userState);
            reply.put("userId", user.userId);
            reply.put("lrid", user.lrid);
            return reply;
        });
        s.route("/yyting/usercenter/tempToken.action", call -> {
            Map<String, Object> reply = StubServer.envelope(0, "");
            reply.put("token", s.newUser().token);
            return reply;
        });
        s.route("/yyting/usercenter/userInfo.action", call -> {
            StubServer.User user = s.user(call);
            return user == null ? StubServer.error(1, "未登录") : StubServer.ok(userInfo(s, user));
        });
        s.route("/yyting/usercenter/userMeta.action", call -> {
            StubServer.User user = s.user(call);
            Map<String, Object> reply = StubServer.envelope(user == null ? 1 : 0, "");
            if (user != null) {
                reply.put("lrid", user.lrid);
            }
            return reply;
        });
        s.route("/yyting/stat/post.action", call -> {
            s.log("event " + call.form);
            return StubServer.envelope(0, "");
        });
        s.route("/upload/roadmap", call -> {
            String text = "1".equals(call.param("isGzip")) ? gunzip(call.body) : new String(call.body, StandardCharsets.UTF_8);

            s.log("roadmap " + call.param("type") + ": " + text);
            return StubServer.envelope(0, "");
        });
    }

    /** The account's user info; its cover (the key of an uploaded avatar) as the stub's address of it. */
    public static Map<String, Object> userInfo(StubServer s, StubServer.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("phone", user.phone);
        info.put("account", user.account);
        info.put("nickname", user.nickname);
        info.put("cover", user.data.containsKey("cover") ? s.baseUrl() + "/" + user.data.get("cover") : "");
        info.put("sex", 0);
        info.put("userState", user.userState);
        info.put("vipExpireTime", user.vipExpireTime);
        info.put("timeRemaining", Math.max(0, (user.vipExpireTime - System.currentTimeMillis() + 24 * 3600 * 1000 - 1) / (24 * 3600 * 1000)));
        info.put("token", user.token);
        info.put("serverTime", System.currentTimeMillis());
        return info;
    }

    private static String gunzip(byte[] body) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }
}
