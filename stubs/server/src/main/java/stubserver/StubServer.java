package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's backend, which can't be had: a small working server on the JDK's own HTTP
 * server, on 127.0.0.1 and a free port. It loads catalogue.json (beside this source tree, on the
 * test class path as stubserver/catalogue.json) and answers the app's calls in its envelope
 * {status, msg, data|list}, keeping per-user state by the "token" query parameter.
 *
 * Adding a call: write (or extend) a routes class with {@code static void register(StubServer s)}
 * that calls {@code s.route(path, call -> ...)}, and add its register line to the constructor.
 * Sign-in and billing are not rebuilt: SMS codes go to the server's log, orders stay unpaid unless
 * a test's own call marks them paid, and no account is a member unless a test's own call gives it
 * trial days or marks its order paid.
 */
public class StubServer {

    /** Answers one call; returns a Reply, a String (sent as is) or an object sent as JSON. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> failNext = new ConcurrentHashMap<>();
    private final Map<String, Integer> statusNext = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    /** The account of each bound phone (login and phone binding keep it). */
    public final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    private final AtomicInteger trialDays = new AtomicInteger();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public final JsonObject catalogue;

    public StubServer() throws IOException {
        catalogue = loadCatalogue();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        ControlRoutes.register(this);
        // one line per area
        StartupRoutes.register(this);
        DetailRoutes.register(this);
        WebRoutes.register(this);
        AccountRoutes.register(this);
        DownloadRoutes.register(this);
        BrowseRoutes.register(this);
        ClassifyRoutes.register(this);
        SearchRoutes.register(this);
        PayRoutes.register(this);
        PlayRoutes.register(this);
        SettingsRoutes.register(this);
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.start();
        stub.log("listening on " + stub.baseUrl());
        return stub;
    }

    /** The app's host setting, which the server of this JVM sets. */
    public static final String HOST_PROPERTY = "elder.host";

    private static StubServer shared;

    /**
     * Starts the one server of this JVM (once) and points the app's host setting at it. The test
     * run starts it before any test class (StubRunListener), the start command before the app.
     */
    public static synchronized String startShared() throws IOException {
        if (System.getProperty(HOST_PROPERTY) == null) {
            shared = start();
            System.setProperty(HOST_PROPERTY, shared.baseUrl());
        }
        return System.getProperty(HOST_PROPERTY);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(startShared());
    }

    /** "http://127.0.0.1:port", the value of the app's host setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---- what a test may look at or ask for ----

    public List<String> log() {
        return new ArrayList<>(log);
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[stub] " + line);
    }

    /** The calls received so far on a path. */
    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** The next call on the path gets this HTTP code and an empty body. */
    public void failNext(String path, int httpCode) {
        failNext.put(path, httpCode);
    }

    /** The next call on the path gets HTTP 200 and the envelope {status, msg: "error"}. */
    public void statusNext(String path, int status) {
        statusNext.put(path, status);
    }

    // ---- per-user state ----

    public static class User {
        public long userId;
        public String token;
        public String account = "";
        public String phone = "";
        public String nickname;
        public int userState;
        public long vipExpireTime;
        public String lrid;
        /** Room for later areas (collects, recent listens, ...). */
        public final Map<String, Object> data = new ConcurrentHashMap<>();
    }

    public User newUser() {
        User user = new User();
        user.userId = ids.incrementAndGet();
        user.token = "t" + user.userId + "-" + Long.toHexString(System.nanoTime());
        user.nickname = "听友" + user.userId;
        user.lrid = "lr" + user.userId;
        usersByToken.put(user.token, user);
        return user;
    }

    /** The user of the call's token, or null. */
    public User user(Call call) {
        String token = call.param("token");
        return token == null ? null : usersByToken.get(token);
    }

    /** Only a test's own call gives trial days: to the next new account, once. */
    public void giveTrialDays(int days) {
        trialDays.set(days);
    }

    /** A new account takes the given trial days: a member until they end; its first login answers them. */
    public void takeTrialDays(User user) {
        int days = trialDays.getAndSet(0);
        if (days > 0) {
            user.vipExpireTime = System.currentTimeMillis() + days * 24L * 3600 * 1000;
            user.userState |= 0x4000;
            user.data.put("rewardVipDays", days);
        }
    }

    public void replaceToken(User user, String token) {
        usersByToken.remove(user.token);
        user.token = token;
        usersByToken.put(token, user);
    }

    // ---- sign-in: the code is written to the log, not sent ----

    public String sendSmsCode(String phone) {
        String code = String.format("%06d", ids.incrementAndGet() % 1000000);
        smsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        return code;
    }

    public boolean checkSmsCode(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    // ---- billing: orders stay unpaid ----

    public static class Order {
        public String orderNo;
        public long userId;
        public long totalFee;
        public boolean paid;
    }

    public Order createOrder(User user, long totalFee) {
        Order order = new Order();
        order.orderNo = "NO" + ids.incrementAndGet();
        order.userId = user == null ? 0 : user.userId;
        order.totalFee = totalFee;
        orders.put(order.orderNo, order);
        return order;
    }

    public Order order(String orderNo) {
        return orders.get(orderNo);
    }

    /** Only a test's own call marks an order paid. */
    public void markPaid(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    // ---- answers ----

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = envelope(0, "");
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> okList(Object list) {
        Map<String, Object> m = envelope(0, "");
        m.put("list", list);
        return m;
    }

    public static Map<String, Object> error(int status, String msg) {
        return envelope(status, msg);
    }

    public static Map<String, Object> envelope(int status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    /** Items of one page, pageNum from 1. */
    public static JsonArray page(JsonArray items, int pageNum, int pageSize) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (pageNum - 1) * pageSize);
        for (int i = from; i < Math.min(items.size(), from + pageSize); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** A reply with its own HTTP code, type and bytes. */
    public static class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** One received call. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Call(String method, String path, Map<String, String> query, Map<String, String> form,
             Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        /** A query or form parameter. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return defaultValue;
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(e.getValue().size() - 1);
                }
            }
            return null;
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseQuery(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            Call call = new Call(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), form,
                    new LinkedHashMap<>(exchange.getRequestHeaders()), body);
            calls.add(call);
            Integer code = failNext.remove(path);
            Integer status = statusNext.remove(path);
            Route route = routes.get(path);
            Object answer;
            if (code != null) {
                answer = new Reply(code, "application/json", new byte[0]);
            } else if (status != null) {
                answer = error(status, "error");
            } else if (route == null) {
                log("no route: " + exchange.getRequestMethod() + " " + path);
                answer = new Reply(404, "application/json", GSON.toJson(error(404, "no route")).getBytes(StandardCharsets.UTF_8));
            } else {
                answer = route.handle(call);
            }
            send(exchange, answer);
        } catch (Exception e) {
            log("error: " + e);
            send(exchange, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Object answer) throws IOException {
        Reply reply;
        if (answer instanceof Reply) {
            reply = (Reply) answer;
        } else {
            String text = answer instanceof String ? (String) answer : GSON.toJson(answer);
            reply = new Reply(200, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static JsonObject loadCatalogue() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/catalogue.json");
        if (in == null) {
            throw new IOException("stubserver/catalogue.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            return root.getAsJsonObject();
        }
    }
}
