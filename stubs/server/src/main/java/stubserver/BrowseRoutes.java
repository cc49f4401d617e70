package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The browse tabs: the stack room (radio collections and category labels), the radio lists, the
 * recommend page with its "guess you like" list, the daily recommendations (one day a page), the
 * featured modules with the free books, and the entity list that pages every list by ids.
 * Entities are the catalogue's books as entity type 0.
 */
final class BrowseRoutes {

    private BrowseRoutes() {
    }

    static void register(StubServer s) {
        s.route("/yyting/classify/obdeFen.action", call -> {
            JsonArray radios = new JsonArray();
            for (JsonElement e : s.catalogue.getAsJsonArray("radios")) {
                JsonObject radio = e.getAsJsonObject();
                JsonObject label = new JsonObject();
                label.add("labelTypeId", radio.get("labelTypeId"));
                label.add("labelName", radio.get("labelName"));
                label.addProperty("cover", "");
                label.addProperty("vipBookCount", 0);
                radios.add(label);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("recommendLabelTypeList", radios);
            data.put("labelTypeList", s.catalogue.getAsJsonArray("labels"));
            return StubServer.ok(data);
        });
        // labelTypeId: the radio collection; its book ids in play order
        s.route("/yyting/radio/radioList.action", call -> {
            for (JsonElement e : s.catalogue.getAsJsonArray("radios")) {
                JsonObject radio = e.getAsJsonObject();
                if (radio.get("labelTypeId").getAsInt() == call.intParam("labelTypeId", -1)) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("entityList", radio.getAsJsonArray("entityList"));
                    return StubServer.ok(data);
                }
            }
            return StubServer.error(1, "no such radio");
        });
        // ids: a JSON array of "type_id"
        s.route("/yyting/bookclient/entityList.action", call -> {
            JsonArray entityList = new JsonArray();
            for (JsonElement id : JsonParser.parseString(call.param("ids")).getAsJsonArray()) {
                String[] typeAndId = id.getAsString().split("_");
                JsonObject book = DetailRoutes.book(s, Long.parseLong(typeAndId[1]));
                if (book != null) {
                    entityList.add(entity(book));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("entityList", entityList);
            return StubServer.ok(data);
        });
        s.route("/yyting/recommend/recommendPage.action", call -> {
            JsonObject recommend = s.catalogue.getAsJsonObject("recommend");
            JsonObject module = recommend.getAsJsonObject("module");
            Map<String, Object> first = new LinkedHashMap<>();
            first.put("moduleName", module.get("name").getAsString());
            first.put("pt", module.get("pt").getAsInt());
            first.put("entityList", entities(s, module.getAsJsonArray("bookIds"), 0, Integer.MAX_VALUE));
            List<Object> moduleList = new ArrayList<>();
            moduleList.add(first);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("moduleList", moduleList);
            data.put("guessULike", firstPageAndIds(s, recommend.getAsJsonObject("guess")));
            return StubServer.ok(data);
        });
        // today: now; the first day's books come with the page, the later days' by their ids
        s.route("/yyting/recommend/dayRecommend.action", call -> {
            JsonArray days = s.catalogue.getAsJsonArray("daily");
            JsonArray dayRecommendList = new JsonArray();
            for (JsonElement e : days) {
                JsonObject day = new JsonObject();
                day.add("day", e.getAsJsonObject().get("day"));
                day.add("entities", ids(e.getAsJsonObject().getAsJsonArray("bookIds"), 0));
                dayRecommendList.add(day);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("today", System.currentTimeMillis());
            data.put("dayRecommendList", dayRecommendList);
            data.put("entityList", entities(s, days.get(0).getAsJsonObject().getAsJsonArray("bookIds"), 0, Integer.MAX_VALUE));
            return StubServer.ok(data);
        });
        s.route("/yyting/page/featured.action", call -> {
            List<Object> moduleList = new ArrayList<>();
            for (JsonElement e : s.catalogue.getAsJsonArray("featured")) {
                JsonObject module = e.getAsJsonObject();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("moduleName", module.get("name").getAsString());
                m.put("url", "");
                m.put("pt", module.get("pt").getAsInt());
                m.put("ptName", module.get("ptName").getAsString());
                m.put("entityList", entities(s, module.getAsJsonArray("bookIds"), 0, Integer.MAX_VALUE));
                moduleList.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("moduleList", moduleList);
            data.put("freeBook", firstPageAndIds(s, s.catalogue.getAsJsonObject("freeBooks")));
            return StubServer.ok(data);
        });
    }

    /** {moduleName, entityList: the first page, entities: the ids of the rest}. */
    private static Map<String, Object> firstPageAndIds(StubServer s, JsonObject list) {
        int firstPage = list.get("firstPage").getAsInt();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("moduleName", list.get("name").getAsString());
        m.put("entityList", entities(s, list.getAsJsonArray("bookIds"), 0, firstPage));
        m.put("entities", ids(list.getAsJsonArray("bookIds"), firstPage));
        return m;
    }

    private static JsonArray entities(StubServer s, JsonArray bookIds, int from, int to) {
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(to, bookIds.size()); i++) {
            out.add(entity(DetailRoutes.book(s, bookIds.get(i).getAsLong())));
        }
        return out;
    }

    private static JsonArray ids(JsonArray bookIds, int from) {
        JsonArray out = new JsonArray();
        for (int i = from; i < bookIds.size(); i++) {
            JsonObject id = new JsonObject();
            id.addProperty("entityType", 0);
            id.add("entityId", bookIds.get(i));
            out.add(id);
        }
        return out;
    }

    /** A book as the lists show it; a paid book carries the VIP tag (type 4). */
    static JsonObject entity(JsonObject book) {
        JsonObject entity = new JsonObject();
        entity.addProperty("entityType", 0);
        entity.add("entityId", book.get("id"));
        entity.add("cover", book.get("cover"));
        entity.add("name", book.get("name"));
        // The play count is a fixed value made from the id: book 7 shows 12007.
        entity.addProperty("play", 12000 + book.get("id").getAsLong());
        entity.add("desc", book.get("desc"));
        entity.addProperty("state", 1);
        JsonArray tags = new JsonArray();
        if (!book.get("free").getAsBoolean()) {
            JsonObject vip = new JsonObject();
            vip.addProperty("type", 4);
            vip.addProperty("name", "VIP");
            tags.add(vip);
        }
        entity.add("tags", tags);
        entity.addProperty("recReason", "");
        entity.addProperty("shortRecReason", "");
        return entity;
    }
}
