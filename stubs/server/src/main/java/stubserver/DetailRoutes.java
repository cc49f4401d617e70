package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Book detail, chapter pages (50 a page, made from the book's section count; a paid book has its
 * first 5 chapters free, the others carry the book's "strategy", 1 for members only, or 0;
 * sections listed in "removedSections" come with state -2, removed) and
 * collect per user (toggle and list).
 */
final class DetailRoutes {
    static final int FREE_CHAPTERS = 5;

    private DetailRoutes() {
    }

    static void register(StubServer s) {
        s.route("/yyting/bookclient/bookDetail.action", call -> {
            JsonObject book = book(s, Long.parseLong(call.param("id")));
            if (book == null) {
                return StubServer.error(1, "资源不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookDetail", detail(book));
            return StubServer.ok(data);
        });
        s.route("/yyting/bookclient/chapterList.action", call -> {
            JsonObject book = book(s, Long.parseLong(call.param("bookId")));
            if (book == null) {
                return StubServer.error(1, "资源不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", StubServer.page(chapters(book), call.intParam("pageNum", 1), call.intParam("PageSize", 50)));
            return StubServer.ok(data);
        });
        s.route("/yyting/bookclient/ClientAddConllection.action", call -> {
            StubServer.User user = s.user(call);
            if (user == null) {
                return StubServer.error(1, "未登录");
            }
            Set<Long> collects = collects(user);
            for (JsonElement e : JsonParser.parseString(call.param("list")).getAsJsonObject().getAsJsonArray("list")) {
                JsonObject action = e.getAsJsonObject();
                long id = action.get("srcEntityId").getAsLong();
                if (action.get("opType").getAsInt() == 0) {
                    collects.add(id);
                } else {
                    collects.remove(id);
                }
            }
            return StubServer.envelope(0, "");
        });
        s.route("/yyting/bookclient/ClientGetConllectionBooks.action", call -> {
            StubServer.User user = s.user(call);
            List<Object> list = new ArrayList<>();
            if (user != null) {
                for (long id : collects(user)) {
                    JsonObject book = book(s, id);
                    if (book != null) {
                        Map<String, Object> item = detail(book);
                        item.put("entityType", 0);
                        item.put("entityId", id);
                        list.add(item);
                    }
                }
            }
            return StubServer.ok(list);
        });
    }

    /** Ids this user has collected, in collect order. */
    @SuppressWarnings("unchecked")
    static Set<Long> collects(StubServer.User user) {
        return (Set<Long>) user.data.computeIfAbsent("collects", k -> java.util.Collections.synchronizedSet(new LinkedHashSet<Long>()));
    }

    static JsonObject book(StubServer s, long id) {
        for (JsonElement e : s.catalogue.getAsJsonArray("books")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static Map<String, Object> detail(JsonObject book) {
        Map<String, Object> d = new LinkedHashMap<>();
        long id = book.get("id").getAsLong();
        boolean free = book.get("free").getAsBoolean();
        d.put("id", id);
        d.put("name", book.get("name").getAsString());
        d.put("cover", book.get("cover").getAsString());
        d.put("desc", book.get("desc").getAsString());
        d.put("announcer", book.get("announcer").getAsString());
        d.put("typeName", "有声小说");
        d.put("play", 12000 + id);
        d.put("sections", book.get("sections").getAsInt());
        d.put("sort", 0);
        d.put("isDown", 0);
        d.put("updateState", free ? 1 : 0);
        List<Object> tags = new ArrayList<>();
        if (!free) {
            Map<String, Object> vip = new LinkedHashMap<>();
            vip.put("type", 4);
            vip.put("name", "VIP");
            tags.add(vip);
        }
        d.put("tags", tags);
        return d;
    }

    static JsonArray chapters(JsonObject book) {
        long id = book.get("id").getAsLong();
        boolean free = book.get("free").getAsBoolean();
        JsonArray removed = book.has("removedSections") ? book.getAsJsonArray("removedSections") : new JsonArray();
        JsonArray list = new JsonArray();
        for (int i = 1; i <= book.get("sections").getAsInt(); i++) {
            JsonObject c = new JsonObject();
            // Chapter ids are made from the book id, so chapter 3 of book 12 is 120003; size and
            // length are the same fixed values for every chapter.
            c.addProperty("id", id * 10000 + i);
            c.addProperty("name", "第" + i + "回");
            c.addProperty("section", i);
            c.addProperty("size", 48000);
            c.addProperty("length", 3);
            c.addProperty("strategy", free || i <= FREE_CHAPTERS || !book.has("strategy") ? 0 : book.get("strategy").getAsInt());
            c.addProperty("payType", free || i <= FREE_CHAPTERS ? 0 : 1);
            c.addProperty("buy", 0);
            c.addProperty("state", removed.contains(new com.google.gson.JsonPrimitive(i)) ? -2 : 1);
            list.add(c);
        }
        return list;
    }
}
