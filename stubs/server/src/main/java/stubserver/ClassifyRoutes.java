package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A category's books (by label, with the sort and membership filters; 20 a page) and the charts:
 * the chart list and a chart's page (its time ranges, paged by referId, the offset of the next
 * item).
 */
final class ClassifyRoutes {
    static final int CATEGORY_PAGE = 20;

    private ClassifyRoutes() {
    }

    static void register(StubServer s) {
        // type=1, id=labelTypeId, pageNum (from 1), labelIds=",sort,vip,state"
        s.route("/yyting/classify/labelEntityList.action", call -> {
            int labelTypeId = call.intParam("id", 0);
            List<String> filters = Arrays.asList(String.valueOf(call.param("labelIds")).split(","));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.catalogue.getAsJsonArray("books")) {
                JsonObject book = e.getAsJsonObject();
                boolean free = book.get("free").getAsBoolean();
                if (hasLabel(book, labelTypeId)
                        && !(filters.contains("10008") && !free) && !(filters.contains("10009") && free)) {
                    found.add(book);
                }
            }
            if (filters.contains("10002")) {
                // 最新: the newest (highest id) first
                found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
            }
            int from = (call.intParam("pageNum", 1) - 1) * CATEGORY_PAGE;
            JsonArray entityList = new JsonArray();
            for (int i = Math.max(0, from); i < Math.min(found.size(), from + CATEGORY_PAGE); i++) {
                entityList.add(entity(found.get(i)));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookCount", found.size());
            data.put("entities", new JsonArray());
            data.put("entityList", entityList);
            return StubServer.ok(data);
        });
        s.route("/yyting/rank/rankTabs.action", call -> {
            JsonArray rankList = new JsonArray();
            for (JsonElement e : s.catalogue.getAsJsonArray("ranks")) {
                JsonObject rank = e.getAsJsonObject();
                JsonObject tab = new JsonObject();
                tab.addProperty("rankType", 1);
                tab.add("rankId", rank.get("rankId"));
                tab.add("rankName", rank.get("name"));
                rankList.add(tab);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("rankList", rankList);
            return StubServer.ok(data);
        });
        // rankId, rangeType (0: the first range), referId (offset, 0 first), size
        s.route("/yyting/rank/rankPage.action", call -> {
            JsonObject rank = null;
            for (JsonElement e : s.catalogue.getAsJsonArray("ranks")) {
                if (e.getAsJsonObject().get("rankId").getAsLong() == call.intParam("rankId", 0)) {
                    rank = e.getAsJsonObject();
                }
            }
            if (rank == null) {
                return StubServer.error(1, "榜单不存在");
            }
            int rangeType = call.intParam("rangeType", 0);
            JsonArray bookIds = rank.getAsJsonArray("bookIds");
            JsonArray timeRankList = new JsonArray();
            if (rank.has("ranges")) {
                for (JsonElement e : rank.getAsJsonArray("ranges")) {
                    JsonObject range = e.getAsJsonObject();
                    if (timeRankList.size() == 0 && rangeType == 0) {
                        rangeType = range.get("rangeType").getAsInt();
                    }
                    if (range.get("rangeType").getAsInt() == rangeType) {
                        bookIds = range.getAsJsonArray("bookIds");
                    }
                    JsonObject item = new JsonObject();
                    item.add("rangeType", range.get("rangeType"));
                    item.add("name", range.get("name"));
                    timeRankList.add(item);
                }
            }
            int from = Math.max(0, call.intParam("referId", 0));
            int to = Math.min(bookIds.size(), from + call.intParam("size", 20));
            JsonArray entityList = new JsonArray();
            for (int i = from; i < to; i++) {
                JsonObject book = DetailRoutes.book(s, bookIds.get(i).getAsLong());
                JsonObject item = entity(book);
                // Play counts are fixed by chart position and fall down the list: with 30 ids,
                // item 0 gets 30000 and item 29 gets 1000.
                item.addProperty("playCount", (bookIds.size() - i) * 1000L);
                entityList.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("timeRankList", timeRankList);
            data.put("rangeType", rangeType);
            data.put("rankName", rank.get("name").getAsString());
            data.put("referId", Math.max(from, to));
            data.put("entityList", entityList);
            return StubServer.ok(data);
        });
    }

    private static boolean hasLabel(JsonObject book, int labelTypeId) {
        for (JsonElement id : book.getAsJsonArray("labelIds")) {
            if (id.getAsInt() == labelTypeId) {
                return true;
            }
        }
        return false;
    }

    /** A book as a list entity; a paid book carries the VIP tag (type 4). */
    static JsonObject entity(JsonObject book) {
        JsonObject entity = new JsonObject();
        entity.addProperty("entityType", 0);
        entity.add("entityId", book.get("id"));
        entity.add("name", book.get("name"));
        entity.add("cover", book.get("cover"));
        entity.add("desc", book.get("desc"));
        // The play count is a fixed value, the id times 100, so book 7 shows 700.
        entity.addProperty("play", book.get("id").getAsLong() * 100);
        entity.addProperty("state", 1);
        JsonArray tags = new JsonArray();
        if (!book.get("free").getAsBoolean()) {
            JsonObject vip = new JsonObject();
            vip.addProperty("type", 4);
            vip.addProperty("name", "会员");
            tags.add(vip);
        }
        entity.add("tags", tags);
        return entity;
    }
}
