package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A test's handle on the stub server of this JVM, over HTTP.
 */
public final class StubControl {

    private StubControl() {
    }

    /** The server's base URL (starting it when this JVM has none yet). */
    public static String host() {
        try {
            return StubServer.startShared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next call on the path gets this HTTP code. */
    public static void failNext(String path, int httpCode) {
        get("/stub/failNext?path=" + enc(path) + "&code=" + httpCode);
    }

    /** The next call on the path gets HTTP 200 with the error envelope {status, msg}. */
    public static void statusNext(String path, int status) {
        get("/stub/statusNext?path=" + enc(path) + "&status=" + status);
    }

    /** The server's log lines (SMS codes are written there). */
    public static JsonArray log() {
        return get("/stub/log").getAsJsonArray("list");
    }

    /** The calls received on a path: {method, query, form, body (bytes as ISO-8859-1), headers}. */
    public static JsonArray calls(String path) {
        return get("/stub/calls?path=" + enc(path)).getAsJsonArray("list");
    }

    public static void markPaid(String orderNo) {
        get("/stub/markPaid?orderNo=" + enc(orderNo));
    }

    /** The next new account gets this many trial days: a member until they end. */
    public static void giveTrialDays(int days) {
        get("/stub/trialDays?days=" + days);
    }

    /** The membership of the token's account ends now. */
    public static void endMembership(String token) {
        get("/stub/endMembership?token=" + enc(token));
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static JsonObject get(String pathAndQuery) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(host() + pathAndQuery).openConnection();
            try (InputStream in = conn.getInputStream()) {
                return new Gson().fromJson(new String(StubServer.readAll(in), StandardCharsets.UTF_8), JsonObject.class);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
