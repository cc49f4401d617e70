package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Login by SMS code (the code goes to the server's log; a new account takes the trial days that a
 * test gave, and its first login answers them as rewardVipDays), the web captcha page, and the
 * user's recent listens (upload and sync), kept per user.
 */
public final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        s.route("/yyting/usercenter/phoneLogin.action", call -> {
            s.sendSmsCode("22".equals(call.param("type")) && s.user(call) != null ? s.user(call).phone : call.param("phoneNum"));
            return StubServer.envelope(0, "");
        });
        s.route("/yyting/usercenter/verifyLogin.action", call -> {
            String phone = call.param("account");
            if (!s.checkSmsCode(phone, call.param("verifyCode"))) {
                return StubServer.error(1, "验证码错误");
            }
            StubServer.User user = s.usersByPhone.computeIfAbsent(phone, p -> {
                StubServer.User u = s.newUser();
                u.phone = p;
                u.account = p;
                s.takeTrialDays(u);
                return u;
            });
            Map<String, Object> info = StartupRoutes.userInfo(s, user);
            info.put("rewardVipDays", Objects.requireNonNullElse(user.data.remove("rewardVipDays"), 0));
            return StubServer.ok(info);
        });
        // The page poses no challenge: its pass button at once reports success with a ticket made
        // from the clock and a fixed randstr, where a real captcha gives its ticket only once it
        // is solved.
        byte[] captcha = ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>安全验证</title></head><body>"
                + "<button id='pass' onclick=\"window._ElderJSBridge.call('invoke','callCaptcha',"
                + "JSON.stringify({callbackId:'1',data:{ret:0,ticket:'ticket-' + Date.now(),randstr:'r',appid:'stub'}}))\">验证</button>"
                + "<button id='close' onclick=\"window._ElderJSBridge.call('invoke','closeWebview','{}')\">关闭</button>"
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        s.route("/h5/newCaptcha", call -> new StubServer.Reply(200, "text/html; charset=utf-8", captcha));

        s.route("/yyting/bookclient/ClientAddRecentListen.action", call -> {
            StubServer.User user = s.user(call);
            if (user == null) {
                return StubServer.error(1, "未登录");
            }
            Map<Long, JsonObject> recent = recent(user);
            JsonArray list = JsonParser.parseString(call.param("list")).getAsJsonObject().getAsJsonArray("list");
            for (JsonElement e : list) {
                JsonObject item = e.getAsJsonObject();
                long bookId = item.get("bookId").getAsLong();
                if (item.get("isDelete").getAsInt() == 1) {
                    recent.remove(bookId);
                } else {
                    recent.put(bookId, item);
                }
            }
            return StubServer.envelope(0, "");
        });
        s.route("/yyting/bookclient/ClientGetRecentListenBooks.action", call -> {
            StubServer.User user = s.user(call);
            JsonArray list = new JsonArray();
            if (user != null) {
                for (JsonObject item : new ArrayList<>(recent(user).values())) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"bookId", "listpos", "pagenum", "playpos", "entityType", "sonId", "name"}) {
                        row.add(key, item.get(key));
                    }
                    row.add("date", item.get("createTime"));
                    row.add("playCountTime", item.get("playSeconds"));
                    row.addProperty("isDelete", 0);
                    list.add(row);
                }
            }
            Map<String, Object> reply = StubServer.envelope(0, "");
            reply.put("referId", "r" + System.currentTimeMillis());
            reply.put("serverTime", System.currentTimeMillis());
            reply.put("list", list);
            return reply;
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, JsonObject> recent(StubServer.User user) {
        return (Map<Long, JsonObject>) user.data.computeIfAbsent("recent", k -> new LinkedHashMap<Long, JsonObject>());
    }
}
