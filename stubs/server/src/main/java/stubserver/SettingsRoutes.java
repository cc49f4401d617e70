package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings: profile changes (kept in the user's data), the avatar upload (a token from the app
 * server, then the storage service's form upload, which answers the stored file's key and serves
 * the file at /key), binding a new phone with the old phone's and the new phone's SMS codes (the
 * login by phone then finds the account by its new phone), and the newest published app version,
 * which a test sets with /stub/appVersion.
 */
public final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register(StubServer s) {
        s.route("/yyting/usercenter/updateProfile.action", call -> {
            StubServer.User user = s.user(call);
            if (user == null) {
                return StubServer.error(1, "未登录");
            }
            for (String key : new String[]{"nickName", "sex", "birthday", "areaIds", "cover"}) {
                if (call.param(key) != null) {
                    user.data.put(key, call.param(key));
                }
            }
            if (call.param("nickName") != null) {
                user.nickname = call.param("nickName");
            }
            return StubServer.envelope(0, "");
        });
        s.route("/yyting/usercenter/uploadToken.action", call -> {
            StubServer.User user = s.user(call);
            if (user == null) {
                return StubServer.error(1, "未登录");
            }
            Map<String, Object> reply = StubServer.envelope(0, "");
            reply.put("token", "up-" + user.token);
            return reply;
        });
        s.route("/qiniu/upload", call -> {
            String body = new String(call.body, StandardCharsets.ISO_8859_1);
            String token = formPart(body, "token");
            if (token == null || !token.startsWith("up-")) {
                return new StubServer.Reply(401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            }
            String key = "avatar/" + Long.toHexString(System.nanoTime()) + ".png";
            s.log("upload " + key + " (" + call.body.length + " bytes)");
            byte[] file = formPart(body, "file").getBytes(StandardCharsets.ISO_8859_1);
            s.route("/" + key, get -> new StubServer.Reply(200, "image/png", file));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("key", key);
            return reply;
        });
        s.route("/yyting/usercenter/verifyCode.action", call -> {
            StubServer.User user = s.user(call);
            if (user == null) {
                return StubServer.error(1, "未登录");
            }
            if (!s.checkSmsCode(user.phone, call.param("oldVerifyCode"))) {
                return StubServer.error(1022, "原手机号验证码错误，请重新验证");
            }
            String phone = call.param("phoneNum");
            if (!s.checkSmsCode(phone, call.param("verifyCode"))) {
                return StubServer.error(1, "验证码错误");
            }
            s.usersByPhone.remove(user.phone);
            s.usersByPhone.put(phone, user);
            user.phone = phone;
            user.account = phone;
            return StubServer.envelope(0, "");
        });

        Map<String, Object> version = new ConcurrentHashMap<>();
        version.put("intVersion", 1);
        version.put("version", "1.0.0");
        version.put("forceUpdate", 0);
        version.put("functional", "");
        version.put("downUrl", "");
        s.route("/yyting/system/appVersion.action", call -> StubServer.ok(new LinkedHashMap<>(version)));
        s.route("/stub/appVersion", call -> {
            version.put("intVersion", call.intParam("intVersion", 1));
            version.put("version", call.param("version"));
            version.put("forceUpdate", call.intParam("forceUpdate", 0));
            version.put("functional", call.param("functional"));
            version.put("downUrl", s.baseUrl() + "/download/" + call.param("version") + ".apk");
            return StubServer.envelope(0, "");
        });
    }

    /** The value of one part of a multipart form (up to the next boundary). */
    private static String formPart(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        int start = at < 0 ? -1 : body.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : body.indexOf("\r\n--", start + 4);
        return end < 0 ? null : body.substring(start + 4, end);
    }
}
